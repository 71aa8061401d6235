/*
 * Holds a patient-list result made of a string success value and a list of entries. Each entry is
 * a flat set of string fields for one study record: identifiers, patient name and sex, age,
 * modality, exam alias, done and approve times, conclusion and accession number. Accessors only
 * store and return values, with no checks or conversion.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

/**
 * 我的病人
 */

public class MyPatient {

    /**
     * A String, not a boolean, so callers compare its text; it is null when never set.
     */
    private String success;
    private ArrayList<datas> data;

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
     * Keeps the given list reference, so the caller and this object share one list; null is
     * accepted, and getData then returns null.
     */
    public void setData(ArrayList<datas> data) {
        this.data = data;
    }

    /**
     * Non-static, so creating an entry needs an enclosing instance, as in myPatient.new datas(),
     * and each entry keeps a reference to it.
     */
    public class datas {

        private String RID;
        private String SID;
        private String PatientsID;
        private String StudiesInstUID;
        private String PatientsName;
        private String PatientsSex;
        /**
         * Age is a String, so it cannot be compared numerically without parsing it first.
         */
        private String StudiesAge;
        private String ReportsConclusion;
        /**
         * Both date-time fields are plain strings with no format enforced here.
         */
        private String StudiesDoneDateTime;
        private String ApproveDateTime;
        private String StudiesModalities;
        private String StudiesExamineAlias;
        private String AccessionNumber;

        public String getRID() {
            return RID;
        }

        /**
         * Every setter in this entry uses this. because its parameter has exactly the field's
         * name. Dropping this. would assign the parameter to itself and leave the field null.
         */
        public void setRID(String RID) {
            this.RID = RID;
        }

        public String getStudiesInstUID() {
            return StudiesInstUID;
        }

        public void setStudiesInstUID(String StudiesInstUID) {
            this.StudiesInstUID = StudiesInstUID;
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

        public String getPatientsSex() {
            return PatientsSex;
        }

        public void setPatientsSex(String PatientsSex) {
            this.PatientsSex = PatientsSex;
        }

        public String getStudiesAge() {
            return StudiesAge;
        }

        public void setStudiesAge(String StudiesAge) {
            this.StudiesAge = StudiesAge;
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

        public String getReportsConclusion() {
            return ReportsConclusion;
        }

        public void setReportsConclusion(String ReportsConclusion) {
            this.ReportsConclusion = ReportsConclusion;
        }
    }
}
