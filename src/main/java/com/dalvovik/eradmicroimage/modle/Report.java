/*
 * Holds a report-list result made of a string success value, a message and a list of report
 * entries. Each entry gathers doctor aliases, report and study times, and patient details. It also
 * holds a hospital number and name, report evidences and a conclusion, several int indexes and a
 * favorite number, identifiers, two lists of strings, and request department and doctor aliases.
 * Every accessor passes values straight through without checks or conversion.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class Report {

    /**
     * success is kept as text and message may be null; nothing here derives one from the other.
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
     * Stores the caller's list reference itself, so the list is shared rather than copied.
     */
    public void setData(ArrayList<datas> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so it is built as report.new datas() and each entry keeps a hidden
     * link to that Report.
     */
    public class datas {
        private String ReportsDoctorAlias;
        private String ApproveDoctorAlias;
        private String ReportsDateTime;
        private String PatientsPhone;

        /**
         * Hospital is an int while HospitalName is a String; the two are set separately, so
         * nothing keeps them consistent.
         */
        private int Hospital;
        private String HospitalName;
        private String PatientsID;
        private String PatientsName;
        private String StudiesAge;
        private String PatientsSex;
        private String StudiesModalities;
        private String AccessionNumber;
        private String StudiesExamineAlias;
        /**
         * StudiesDoneDate and StudiesDoneDateTime are separate strings, and neither is derived
         * from the other, so a caller that fills one leaves the other null.
         */
        private String StudiesDoneDate;
        private String StudiesDoneDateTime;
        private String ApproveDateTime;
        private String ReportsEvidences;
        private String ReportsConclusion;
        /**
         * Favorite and the three index fields are ints that default to 0 when never set, so an
         * unset value reads as 0.
         */
        private int Favorite;
        private int ResultsIndex;
        private int ReportsIndex;
        private int StudiesIndex;
        private String SID;
        private String RID;
        private String StudiesInstUID;
        /**
         * Both image lists start as null, and their getters return the field as it is, so a caller
         * must check for null before iterating.
         */
        private ArrayList<String> JPGReportList;
        private ArrayList<String> JPGFilmList;
        private String RequestDepartmentAlias;
        private String RequestDoctorAlias;
        /**
         * HasImging is a String, not a boolean, so any test on it is a text comparison, and null
         * means it was never set.
         */
        private String HasImging;


        public String getReportsDoctorAlias() {
            return ReportsDoctorAlias;
        }

        public void setReportsDoctorAlias(String reportsDoctorAlias) {
            // This setter and several others assign without this. because the parameter differs
            // from the field in case. If a parameter were renamed to the field's exact name, the
            // assignment would become a self-assignment and the field would keep its old value.
            ReportsDoctorAlias = reportsDoctorAlias;
        }

        public String getReportsDateTime() {
            return ReportsDateTime;
        }

        public void setReportsDateTime(String reportsDateTime) {
            ReportsDateTime = reportsDateTime;
        }

        public String getApproveDoctorAlias() {
            return ApproveDoctorAlias;
        }

        public void setApproveDoctorAlias(String approveDoctorAlias) {
            ApproveDoctorAlias = approveDoctorAlias;
        }

        public String getRID() {
            return RID;
        }

        public void setRID(String RID) {
            // Uses this. because the parameter RID has the same name as the field.
            this.RID = RID;
        }

        public String getPatientsPhone() {
            return PatientsPhone;
        }

        public void setPatientsPhone(String patientsPhone) {
            PatientsPhone = patientsPhone;
        }

        public int getFavorite() {
            return Favorite;
        }

        public void setFavorite(int favorite) {
            Favorite = favorite;
        }

        public int getStudiesIndex() {
            return StudiesIndex;
        }

        public void setStudiesIndex(int studiesIndex) {
            StudiesIndex = studiesIndex;
        }

        public String getStudiesInstUID() {
            return StudiesInstUID;
        }

        public void setStudiesInstUID(String studiesInstUID) {
            StudiesInstUID = studiesInstUID;
        }

        public String getSID() {
            return SID;
        }

        public void setSID(String SID) {
            this.SID = SID;
        }

        public String getPatientsID() {
            return PatientsID;
        }

        public void setPatientsID(String PatientsID) {
            this.PatientsID = PatientsID;
        }

        public String getPatientsName() {
            return PatientsName;
        }

        public void setPatientsName(String PatientsName) {
            this.PatientsName = PatientsName;
        }

        public String getStudiesAge() {
            return StudiesAge;
        }

        public void setStudiesAge(String StudiesAge) {
            this.StudiesAge = StudiesAge;
        }

        public String getPatientsSex() {
            return PatientsSex;
        }

        public void setPatientsSex(String PatientsSex) {
            this.PatientsSex = PatientsSex;
        }

        public String getStudiesModalities() {
            return StudiesModalities;
        }

        public void setStudiesModalities(String StudiesModalities) {
            this.StudiesModalities = StudiesModalities;
        }

        public String getAccessionNumber() {
            return AccessionNumber;
        }

        public void setAccessionNumber(String AccessionNumber) {
            this.AccessionNumber = AccessionNumber;
        }

        public String getStudiesExamineAlias() {
            return StudiesExamineAlias;
        }

        public void setStudiesExamineAlias(String StudiesExamineAlias) {
            this.StudiesExamineAlias = StudiesExamineAlias;
        }

        public String getStudiesDoneDate() {
            return StudiesDoneDate;
        }

        public void setStudiesDoneDate(String studiesDoneDate) {
            StudiesDoneDate = studiesDoneDate;
        }

        public String getStudiesDoneDateTime() {
            return StudiesDoneDateTime;
        }

        public void setStudiesDoneDateTime(String StudiesDoneDateTime) {
            this.StudiesDoneDateTime = StudiesDoneDateTime;
        }

        public String getApproveDateTime() {
            return ApproveDateTime;
        }

        public void setApproveDateTime(String ApproveDateTime) {
            this.ApproveDateTime = ApproveDateTime;
        }

        /**
         * Returns 0 for an entry whose hospital number was never set.
         */
        public int getHospital() {
            return Hospital;
        }

        public void setHospital(int hospital) {
            Hospital = hospital;
        }

        public String getHospitalName() {
            return HospitalName;
        }

        public void setHospitalName(String hospitalName) {
            HospitalName = hospitalName;
        }

        public String getReportsEvidences() {
            return ReportsEvidences;
        }

        public void setReportsEvidences(String ReportsEvidences) {
            this.ReportsEvidences = ReportsEvidences;
        }

        public String getReportsConclusion() {
            return ReportsConclusion;
        }

        public void setReportsConclusion(String ReportsConclusion) {
            this.ReportsConclusion = ReportsConclusion;
        }

        public int getReportsIndex() {
            return ReportsIndex;
        }

        public void setReportsIndex(int ReportsIndex) {
            this.ReportsIndex = ReportsIndex;
        }

        public String getRequestDepartmentAlias() {
            return RequestDepartmentAlias;
        }

        public void setRequestDepartmentAlias(String requestDepartmentAlias) {
            RequestDepartmentAlias = requestDepartmentAlias;
        }

        public String getRequestDoctorAlias() {
            return RequestDoctorAlias;
        }

        public void setRequestDoctorAlias(String requestDoctorAlias) {
            RequestDoctorAlias = requestDoctorAlias;
        }

        public int getResultsIndex() {
            return ResultsIndex;
        }

        public void setResultsIndex(int ResultsIndex) {
            this.ResultsIndex = ResultsIndex;
        }

        public ArrayList<String> getJPGReportList() {
            return JPGReportList;
        }

        /**
         * The list passed in is kept by reference, so later adds or removes on it change what
         * getJPGReportList returns; passing null sets the field to null.
         */
        public void setJPGReportList(ArrayList<String> JPGReportList) {
            this.JPGReportList = JPGReportList;
        }

        public ArrayList<String> getJPGFilmList() {
            return JPGFilmList;
        }

        /**
         * Shares the caller's list in the same way as the report list, and a null is stored as
         * given.
         */
        public void setJPGFilmList(ArrayList<String> JPGFilmList) {
            this.JPGFilmList = JPGFilmList;
        }

        public String getHasImging() {
            return HasImging;
        }

        /**
         * Stores the text as given, with no check that it holds any particular value.
         */
        public void setHasImging(String hasImging) {
            HasImging = hasImging;
        }
    }
}
