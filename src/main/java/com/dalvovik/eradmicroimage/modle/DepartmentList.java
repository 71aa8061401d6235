/*
 * Wraps a department listing response: a success string and a list of datas records. Each record
 * describes one department with numeric index, examine and hospital fields plus text for code,
 * name, spelling, alias and remark. Everything passes through plain getters and setters.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class DepartmentList {
    /**
     * Unlike Classify and Doctor, this response keeps no message field, only success and the list.
     */
    private String success;
    /**
     * DepartmentExamine : 0
     * DepartmentCode : CT
     * DepartmentSpell : Computed tomography
     * DepartmentName : CT检查
     * DepartmentAlias :
     * DepartmentRemark :
     * DepartmentHospital : 295
     * DepartmentIndex : 78
     */

    private ArrayList<datas> data;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    /**
     * Returns the list itself rather than a copy, and null until setData runs.
     */
    public ArrayList<datas> getData() {
        return data;
    }

    public void setData(ArrayList<datas> data) {
        this.data = data;
    }


    /**
     * This datas is a separate type from Classify.datas and Doctor.datas despite the shared name.
     * As a non-static inner class it needs a DepartmentList instance to be constructed in code.
     */
    public class datas {
        private int DepartmentIndex;
        private int DepartmentExamine;
        private String DepartmentCode;
        private String DepartmentSpell;
        private String DepartmentName;
        private String DepartmentAlias;
        private String DepartmentRemark;
        /**
         * DepartmentHospital holds a numeric id as an int, while codes and names stay Strings.
         */
        private int DepartmentHospital;

        public int getDepartmentIndex() {
            return DepartmentIndex;
        }

        public void setDepartmentIndex(int value) {
            this.DepartmentIndex = value;
        }

        public int getDepartmentExamine() {
            return DepartmentExamine;
        }

        public void setDepartmentExamine(int value) {
            this.DepartmentExamine = value;
        }

        public String getDepartmentCode() {
            return DepartmentCode;
        }

        public void setDepartmentCode(String value) {
            this.DepartmentCode = value;
        }

        public String getDepartmentSpell() {
            return DepartmentSpell;
        }

        public void setDepartmentSpell(String value) {
            this.DepartmentSpell = value;
        }

        public String getDepartmentName() {
            return DepartmentName;
        }

        public void setDepartmentName(String value) {
            this.DepartmentName = value;
        }

        public String getDepartmentAlias() {
            return DepartmentAlias;
        }

        public void setDepartmentAlias(String value) {
            this.DepartmentAlias = value;
        }

        public String getDepartmentRemark() {
            return DepartmentRemark;
        }

        public void setDepartmentRemark(String value) {
            this.DepartmentRemark = value;
        }

        public int getDepartmentHospital() {
            return DepartmentHospital;
        }

        public void setDepartmentHospital(int value) {
            this.DepartmentHospital = value;
        }
    }
}
