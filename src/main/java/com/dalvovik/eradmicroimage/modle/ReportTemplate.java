/*
 * Holds a report-template result: a success string plus a list of template entries, each a plain
 * record of six int fields and six String fields reached through getters and setters. No method
 * checks or converts anything, so values pass through unchanged, and unset fields stay null for
 * Strings and 0 for ints.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class ReportTemplate {

    private String success;
    /**
     * List of entries; stays null until setData is called, and getData returns this same list
     * reference, so changes made through it show in this object.
     */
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

    public void setData(ArrayList<datas> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each entry has to be created from an enclosing ReportTemplate
     * instance, for example report.new datas().
     */
    public class datas{

        /**
         * The int fields default to 0 when never set, so a stored 0 cannot be told apart from a
         * value that was never assigned.
         */
        private int TemplateIndex;
        private int TemplateDepartment;
        private int TemplateDoctor;
        private int TemplateKinds;
        private int TemplateParent;
        private int TemplateOrder;
        /**
         * String fields stay null until their setters are called.
         */
        private String TemplateCode;
        private String TemplateName;
        private String TemplateRemark;
        private String TemplateTechnologies;
        private String TemplateEvidences;
        private String TemplateConclusion;





        /**
         * Getters return the stored field as is, with no default put in its place.
         */
        public int getTemplateIndex() {
            return TemplateIndex;
        }

        /**
         * Setters store the parameter as given, with no range or null check.
         */
        public void setTemplateIndex(int templateIndex) {
            TemplateIndex = templateIndex;
        }

        public int getTemplateDepartment() {
            return TemplateDepartment;
        }

        public void setTemplateDepartment(int templateDepartment) {
            TemplateDepartment = templateDepartment;
        }

        public int getTemplateDoctor() {
            return TemplateDoctor;
        }

        public void setTemplateDoctor(int templateDoctor) {
            TemplateDoctor = templateDoctor;
        }

        public int getTemplateKinds() {
            return TemplateKinds;
        }

        public void setTemplateKinds(int templateKinds) {
            TemplateKinds = templateKinds;
        }

        public int getTemplateParent() {
            return TemplateParent;
        }

        public void setTemplateParent(int templateParent) {
            TemplateParent = templateParent;
        }

        public int getTemplateOrder() {
            return TemplateOrder;
        }

        public void setTemplateOrder(int templateOrder) {
            TemplateOrder = templateOrder;
        }

        public String getTemplateCode() {
            return TemplateCode;
        }

        public void setTemplateCode(String templateCode) {
            TemplateCode = templateCode;
        }

        public String getTemplateName() {
            return TemplateName;
        }

        public void setTemplateName(String templateName) {
            TemplateName = templateName;
        }

        public String getTemplateRemark() {
            return TemplateRemark;
        }

        public void setTemplateRemark(String templateRemark) {
            TemplateRemark = templateRemark;
        }

        public String getTemplateTechnologies() {
            return TemplateTechnologies;
        }

        public void setTemplateTechnologies(String templateTechnologies) {
            TemplateTechnologies = templateTechnologies;
        }

        public String getTemplateEvidences() {
            return TemplateEvidences;
        }

        public void setTemplateEvidences(String templateEvidences) {
            TemplateEvidences = templateEvidences;
        }

        public String getTemplateConclusion() {
            return TemplateConclusion;
        }

        public void setTemplateConclusion(String templateConclusion) {
            TemplateConclusion = templateConclusion;
        }
    }

}
