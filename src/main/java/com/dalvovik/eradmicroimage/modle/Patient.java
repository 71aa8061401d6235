/*
 * Holds a result made of a string success value and a list of study entries. Each entry has the
 * same thirteen string fields as a MyPatient entry (identifiers, patient details, modality, exam
 * alias, times, conclusion and accession number) plus two int fields, StudiesIndex and
 * FavoriteIndex. Accessors store and return values as given, without checks or conversion.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class Patient {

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
     * The list is stored by reference, so adding to it afterwards changes what getData returns;
     * null is accepted as is.
     */
    public void setData(ArrayList<datas> data) {
        this.data = data;
    }

    /**
     * Non-static, so an entry is made with patient.new datas() and keeps a reference to its
     * Patient. Although its string fields match MyPatient.datas, it is a separate type, so one
     * kind of entry cannot stand in for the other without copying field by field.
     */
    public class datas {

        private String PatientsID;
        private String PatientsName;
        private String PatientsSex;
        private String StudiesAge;
        private String StudiesModalities;
        private String StudiesExamineAlias;
        private String ApproveDateTime;
        private String StudiesDoneDateTime;
        private String ReportsConclusion;
        private String AccessionNumber;
        private String StudiesInstUID;
        private String SID;
        private String RID;
        /**
         * Both indexes start at 0 when never set, so an unset index reads the same as an explicit
         * 0; any int, negatives included, is accepted.
         */
        private int StudiesIndex;
        private int FavoriteIndex;

        public int getStudiesIndex() {
            return StudiesIndex;
        }

        /**
         * The parameter differs from the field only in case, so the bare assignment reaches the
         * field. Renaming it to StudiesIndex would make the line assign the parameter to itself.
         */
        public void setStudiesIndex(int studiesIndex) {
            StudiesIndex = studiesIndex;
        }

        public int getFavoriteIndex() {
            return FavoriteIndex;
        }

        public void setFavoriteIndex(int favoriteIndex) {
            FavoriteIndex = favoriteIndex;
        }

        public String getStudiesInstUID() {
            return StudiesInstUID;
        }

        /**
         * The setters from here on use this. because each parameter matches its field name
         * exactly.
         */
        public void setStudiesInstUID(String StudiesInstUID) {
            this.StudiesInstUID = StudiesInstUID;
        }

        public String getSID() {
            return SID;
        }

        public void setSID(String SID) {
            this.SID = SID;
        }

        public String getRID() {
            return RID;
        }

        public void setRID(String RID) {
            this.RID = RID;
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
