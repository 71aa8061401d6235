/*
 * Holds a hospital-list result: a string success value, a message, and a list of per-hospital
 * entries. Each entry is a plain record of an id, name, code, address, logo, ordering number, link
 * and version strings, a register flag and a settings string. Callers fill it through setters and
 * read it back through getters. No accessor validates or converts anything, so a value read back
 * is exactly the one last set, or the type default if none was.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

/**
 * 医院信息M
 */
public class Hospital {

    /**
     * Kept as a String rather than a boolean, so its value is whatever text was set, must be
     * compared as text, and is null until set.
     */
    private String success;
    private String message;
    private ArrayList<datas> data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public ArrayList<datas> getData() {
        return data;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up
     * through getData; null is accepted.
     */
    public void setData(ArrayList<datas> data) {
        this.data = data;
    }

    /**
     * As a non-static inner class, an entry can only be created from an existing Hospital, as in
     * hospital.new datas(), and it keeps a hidden reference to that object.
     */
    public class datas{

        /**
         * Id and OrderNo start at 0 and MIDEnabledRegister at false, so an entry that was never
         * set cannot be told apart from one explicitly set to 0 or false.
         */
        private int Id;
        private String HospitalName;
        private String HospitalCode;
        private String HospitalAddress;
        private String HospitalLogo;
        private int OrderNo;
        private String DataApi;
        private String MIDShareUrl;
        private String MIDApkVersion;
        private String MIDApkDownloadUrl;
        private String MIDApkDescription;
        private boolean MIDEnabledRegister;
        private String HospitalConfigs;


        public int getId() {
            return Id;
        }

        /**
         * The parameter differs from the field only in case, so the bare assignment reaches the
         * field. If the parameter were renamed to Id, the line would assign the parameter to
         * itself and the field would stay unchanged.
         */
        public void setId(int id) {
            Id = id;
        }

        public String getHospitalName() {
            return HospitalName;
        }

        public void setHospitalName(String hospitalName) {
            HospitalName = hospitalName;
        }

        public String getHospitalCode() {
            return HospitalCode;
        }

        public void setHospitalCode(String hospitalCode) {
            HospitalCode = hospitalCode;
        }

        public String getHospitalAddress() {
            return HospitalAddress;
        }

        public void setHospitalAddress(String hospitalAddress) {
            HospitalAddress = hospitalAddress;
        }

        public String getHospitalLogo() {
            return HospitalLogo;
        }

        public void setHospitalLogo(String hospitalLogo) {
            HospitalLogo = hospitalLogo;
        }

        public int getOrderNo() {
            return OrderNo;
        }

        public void setOrderNo(int orderNo) {
            OrderNo = orderNo;
        }

        public String getDataApi() {
            return DataApi;
        }

        public void setDataApi(String dataApi) {
            DataApi = dataApi;
        }

        public String getMIDShareUrl() {
            return MIDShareUrl;
        }

        public void setMIDShareUrl(String MIDShareUrl) {
            this.MIDShareUrl = MIDShareUrl;
        }

        public String getMIDApkVersion() {
            return MIDApkVersion;
        }

        public void setMIDApkVersion(String MIDApkVersion) {
            this.MIDApkVersion = MIDApkVersion;
        }

        public String getMIDApkDownloadUrl() {
            return MIDApkDownloadUrl;
        }

        public void setMIDApkDownloadUrl(String MIDApkDownloadUrl) {
            this.MIDApkDownloadUrl = MIDApkDownloadUrl;
        }

        public String getMIDApkDescription() {
            return MIDApkDescription;
        }

        public void setMIDApkDescription(String MIDApkDescription) {
            this.MIDApkDescription = MIDApkDescription;
        }

        public boolean isMIDEnabledRegister() {
            return MIDEnabledRegister;
        }

        public void setMIDEnabledRegister(boolean MIDEnabledRegister) {
            this.MIDEnabledRegister = MIDEnabledRegister;
        }

        public String getHospitalConfigs() {
            return HospitalConfigs;
        }

        public void setHospitalConfigs(String hospitalConfigs) {
            HospitalConfigs = hospitalConfigs;
        }
    }
}
