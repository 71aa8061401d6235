/*
 * Describes one monitoring record as nine string fields: hospital code and name, app name, element
 * and page codes, operation time, user id and name, and operation content. Each field sits behind
 * a plain getter and setter with no checks. A static nested type bundles query-like parameters:
 * account, patient and accession filters, modality and status strings, a date range, paging
 * numbers, a hospital name and an integer role. The record keeps the operation content only as a
 * String, and nothing in this class converts the nested type into that field, so any link between
 * the two is left to callers.
 */
package com.dalvovik.eradmicroimage.modle;

public class MonitorRecords {

    private String HOSPITAL_CODE;
    private String HOSPITAL_NAME;
    private String APP_NAME;
    private String ELEMENT_CODE;
    /**
     * Time is held as free text with no format parsed or checked, so ordering or comparing records
     * by this value is plain string work.
     */
    private String OPERATE_TIME;
    private String PAGE_CODE;
    private String USER_ID;
    private String USER_NAME;
    private String OPERATE_CONTENT;

    public String getOPERATE_CONTENT() {
        return OPERATE_CONTENT;
    }

    /**
     * Stores the string exactly as given; a null or empty value is kept unchanged.
     */
    public void setOPERATE_CONTENT(String OPERATE_CONTENT) {
        this.OPERATE_CONTENT = OPERATE_CONTENT;
    }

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

    /**
     * Declared static, so it can be built on its own with new MonitorRecords.OPERATECONTENT() and
     * holds no reference to any MonitorRecords instance.
     */
    public static class OPERATECONTENT{

        private String account;
        private String patientsID;
        private String patientsName;
        private String accessionNumber;
        private String studiesModalities;
        private String reportsStatus;
        private String studiesStatus;
        /**
         * Both range ends are plain strings; nothing here checks that startDate comes before
         * endDate or that either one is a valid date.
         */
        private String startDate;
        private String endDate;
        /**
         * page and resultPerPage start at 0 and accept any int, including negatives; no lower
         * bound, upper bound or starting base is enforced.
         */
        private int page;
        private int resultPerPage;
        private String hospitalName;
        /**
         * role reads 0 when it was never set, the same as an explicit 0.
         */
        private int role;

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getResultPerPage() {
            return resultPerPage;
        }

        public void setResultPerPage(int resultPerPage) {
            this.resultPerPage = resultPerPage;
        }

        public String getStudiesStatus() {
            return studiesStatus;
        }

        public void setStudiesStatus(String studiesStatus) {
            this.studiesStatus = studiesStatus;
        }

        public String getReportsStatus() {
            return reportsStatus;
        }

        public void setReportsStatus(String reportsStatus) {
            this.reportsStatus = reportsStatus;
        }

        public String getPatientsID() {
            return patientsID;
        }

        public void setPatientsID(String patientsID) {
            this.patientsID = patientsID;
        }

        public String getPatientsName() {
            return patientsName;
        }

        public void setPatientsName(String patientsName) {
            this.patientsName = patientsName;
        }

        public String getAccessionNumber() {
            return accessionNumber;
        }

        public void setAccessionNumber(String accessionNumber) {
            this.accessionNumber = accessionNumber;
        }

        public String getStudiesModalities() {
            return studiesModalities;
        }

        public void setStudiesModalities(String studiesModalities) {
            this.studiesModalities = studiesModalities;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public void setHospitalName(String hospitalName) {
            this.hospitalName = hospitalName;
        }
    }
}
