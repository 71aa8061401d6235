/*
 * Holds one history-report response: an int ResultType, a Message and a LogMessage, plus
 * AppendData, a list of AppendDatas records. Each record describes one study, including patient,
 * modality, dates, conclusion, identifiers and hospital. Values pass through plain getters and
 * setters with no parsing, so dates, ages and identifiers stay as the text they were set with.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class HistoryReports {
    /**
     * ResultType is an int, unlike the success strings of the other responses, and this class
     * gives no meaning to its values.
     */
    private int ResultType;
    private String Message;
    /**
     * LogMessage is kept apart from Message; nothing here combines them.
     */
    private String LogMessage;
    /**
     * StudiesInstUID :
     * ResultsIndex : 490
     * PatientsID :
     * PatientsName :
     * PatientsSex : F
     * StudiesAge :
     * StudiesModalities : DR
     * AccessionNumber :
     * StudiesExamineAlias :
     * StudiesDoneDateTime :
     * ApproveDateTime :
     * ReportsConclusion :
     * SID :
     * RID :
     */

    private ArrayList<AppendDatas> AppendData;

    public int getResultType() {
        return ResultType;
    }

    public void setResultType(int value) {
        this.ResultType = value;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String value) {
        this.Message = value;
    }

    public String getLogMessage() {
        return LogMessage;
    }

    public void setLogMessage(String value) {
        this.LogMessage = value;
    }

    /**
     * Returns the stored list itself, or null until setAppendData runs. The setter keeps the
     * caller's list rather than copying it.
     */
    public ArrayList<AppendDatas> getAppendData() {
        return AppendData;
    }

    public void setAppendData(ArrayList<AppendDatas> AppendData) {
        this.AppendData = AppendData;
    }


    /**
     * A non-static inner class: creating one in code needs an enclosing HistoryReports, as in
     * reports.new AppendDatas().
     */
    public class AppendDatas {
        private String StudiesInstUID;
        /**
         * ResultsIndex and Hospital are the only ints among the study fields. SID and RID below
         * are Strings, so numeric use needs parsing.
         */
        private int ResultsIndex;
        private String PatientsID;
        private String PatientsName;
        /**
         * PatientsSex is free text. The sample shows a one-letter value, but nothing restricts it.
         */
        private String PatientsSex;
        /**
         * StudiesAge is text, not a number, and is returned exactly as set.
         */
        private String StudiesAge;
        private String StudiesModalities;
        private String AccessionNumber;
        private String StudiesExamineAlias;
        /**
         * Both date-time fields are Strings with no parsing or format check. Sorting them as
         * strings follows character order, not time.
         */
        private String StudiesDoneDateTime;
        private String ApproveDateTime;
        private String ReportsConclusion;
        /**
         * SID and RID are kept as Strings, so an empty value stays whatever string or null was
         * set.
         */
        private String SID;
        private String RID;
        /**
         * Icon and the three hospital fields do not appear in the sample above but are set and
         * read like the rest.
         */
        private String Icon;
        /**
         * Hospital is an int id kept next to the HospitalCode and HospitalName text, and nothing
         * keeps the three consistent.
         */
        private int Hospital;
        private String HospitalCode;
        private String HospitalName;

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String value) {
            this.Icon = value;
        }

        public int getHospital() {
            return Hospital;
        }

        public void setHospital(int value) {
            this.Hospital = value;
        }

        public String getHospitalCode() {
            return HospitalCode;
        }

        public void setHospitalCode(String value) {
            this.HospitalCode = value;
        }

        public String getHospitalName() {
            return HospitalName;
        }

        public void setHospitalName(String value) {
            this.HospitalName = value;
        }

        public String getStudiesInstUID() {
            return StudiesInstUID;
        }

        public void setStudiesInstUID(String value) {
            this.StudiesInstUID = value;
        }

        public int getResultsIndex() {
            return ResultsIndex;
        }

        public void setResultsIndex(int value) {
            this.ResultsIndex = value;
        }

        public String getPatientsID() {
            return PatientsID;
        }

        public void setPatientsID(String value) {
            this.PatientsID = value;
        }

        public String getPatientsName() {
            return PatientsName;
        }

        public void setPatientsName(String value) {
            this.PatientsName = value;
        }

        public String getPatientsSex() {
            return PatientsSex;
        }

        public void setPatientsSex(String value) {
            this.PatientsSex = value;
        }

        public String getStudiesAge() {
            return StudiesAge;
        }

        public void setStudiesAge(String value) {
            this.StudiesAge = value;
        }

        public String getStudiesModalities() {
            return StudiesModalities;
        }

        public void setStudiesModalities(String value) {
            this.StudiesModalities = value;
        }

        public String getAccessionNumber() {
            return AccessionNumber;
        }

        public void setAccessionNumber(String value) {
            this.AccessionNumber = value;
        }

        public String getStudiesExamineAlias() {
            return StudiesExamineAlias;
        }

        public void setStudiesExamineAlias(String value) {
            this.StudiesExamineAlias = value;
        }

        public String getStudiesDoneDateTime() {
            return StudiesDoneDateTime;
        }

        public void setStudiesDoneDateTime(String value) {
            this.StudiesDoneDateTime = value;
        }

        public String getApproveDateTime() {
            return ApproveDateTime;
        }

        public void setApproveDateTime(String value) {
            this.ApproveDateTime = value;
        }

        public String getReportsConclusion() {
            return ReportsConclusion;
        }

        public void setReportsConclusion(String value) {
            this.ReportsConclusion = value;
        }

        public String getSID() {
            return SID;
        }

        public void setSID(String value) {
            this.SID = value;
        }

        public String getRID() {
            return RID;
        }

        public void setRID(String value) {
            this.RID = value;
        }
    }
}
