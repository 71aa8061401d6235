/*
 * Carries the same nine string fields as MonitorRecords: hospital code and name, app name, element
 * and page codes, operation time, user id and name, and operation content. Each has plain
 * accessors, and the class has no nested types. Nothing validates or transforms values, and every
 * field is null until its setter runs.
 */
package com.dalvovik.eradmicroimage.modle;

public class MonitorRecordsLogin {

    private String HOSPITAL_CODE;
    private String HOSPITAL_NAME;
    private String APP_NAME;
    private String ELEMENT_CODE;
    private String OPERATE_TIME;
    private String PAGE_CODE;
    private String USER_ID;
    private String USER_NAME;
    /**
     * Operation content here is a single opaque string; no structure is imposed on it, and the
     * class declares no type for it.
     */
    private String OPERATE_CONTENT;

    public String getHOSPITAL_CODE() {
        return HOSPITAL_CODE;
    }

    public void setHOSPITAL_CODE(String HOSPITAL_CODE) {
        this.HOSPITAL_CODE = HOSPITAL_CODE;
    }

    public String getHOSPITAL_NAME() {
        return HOSPITAL_NAME;
    }

    public void setHOSPITAL_NAME(String HOSPITAL_NAME) {
        this.HOSPITAL_NAME = HOSPITAL_NAME;
    }

    public String getOPERATE_CONTENT() {
        return OPERATE_CONTENT;
    }

    public void setOPERATE_CONTENT(String OPERATE_CONTENT) {
        this.OPERATE_CONTENT = OPERATE_CONTENT;
    }

    public String getAPP_NAME() {
        return APP_NAME;
    }

    public void setAPP_NAME(String APP_NAME) {
        this.APP_NAME = APP_NAME;
    }

    public String getELEMENT_CODE() {
        return ELEMENT_CODE;
    }

    public void setELEMENT_CODE(String ELEMENT_CODE) {
        this.ELEMENT_CODE = ELEMENT_CODE;
    }

    public String getOPERATE_TIME() {
        return OPERATE_TIME;
    }

    /**
     * Accepts any string, including null or an empty one, and applies no time format check.
     */
    public void setOPERATE_TIME(String OPERATE_TIME) {
        this.OPERATE_TIME = OPERATE_TIME;
    }

    public String getPAGE_CODE() {
        return PAGE_CODE;
    }

    public void setPAGE_CODE(String PAGE_CODE) {
        this.PAGE_CODE = PAGE_CODE;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }
}
