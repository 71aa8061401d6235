/*
 * Extends the nine-field monitoring record layout with three more strings: patient id, patient
 * name and accession number. Values pass straight through setters and getters without checks or
 * conversion, so a record holds only what its setters were given.
 */
package com.dalvovik.eradmicroimage.modle;

/**
 * 监控表添加报告监控
 */

public class MonitorRecordsReport {

    private String HOSPITAL_CODE;
    private String HOSPITAL_NAME;
    private String APP_NAME;
    private String ELEMENT_CODE;
    private String OPERATE_TIME;
    private String PAGE_CODE;
    private String USER_ID;
    private String USER_NAME;
    private String OPERATE_CONTENT;
    /**
     * The three patient fields are null until set, and nothing ties them to the user fields above.
     */
    private String Patient_ID;
    private String Patient_NAME;
    private String ACCESSION_NUMBER;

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

    public String getOPERATE_CONTENT() {
        return OPERATE_CONTENT;
    }

    public void setOPERATE_CONTENT(String OPERATE_CONTENT) {
        this.OPERATE_CONTENT = OPERATE_CONTENT;
    }

    public String getPatient_ID() {
        return Patient_ID;
    }

    /**
     * The parameter differs from the field only in case, so the bare assignment reaches the field.
     * Renaming the parameter to match the field exactly would turn this line into a
     * self-assignment.
     */
    public void setPatient_ID(String patient_ID) {
        Patient_ID = patient_ID;
    }

    public String getPatient_NAME() {
        return Patient_NAME;
    }

    public void setPatient_NAME(String patient_NAME) {
        Patient_NAME = patient_NAME;
    }

    public String getACCESSION_NUMBER() {
        return ACCESSION_NUMBER;
    }

    /**
     * Uses this. because the parameter has exactly the same name as the field.
     */
    public void setACCESSION_NUMBER(String ACCESSION_NUMBER) {
        this.ACCESSION_NUMBER = ACCESSION_NUMBER;
    }
}
