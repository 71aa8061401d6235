/*
 * Wraps a doctor lookup response: a success string, a message and a list of datas records. Each
 * record flattens a doctor together with department and hospital fields, so those department and
 * hospital values repeat on every record that carries them. Fields start at Java's defaults, 0 for
 * ints and null for Strings, and nothing is validated on the way in or out.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class Doctor {
    /**
     * success is text, so callers compare strings rather than test a boolean.
     */
    private String success;
    /**
     * DoctorDisable : 0
     * DoctorFlags : 0
     * DoctorGetSOPInstUID :
     * DoctorRemark :
     * DoctorPhone :
     * DoctorDepartmentExamine : 0
     * DoctorDepartment : 1191
     * DoctorPrivilege : 0
     * DoctorPrivilege2 :
     * DoctorAlias :
     * DoctorPassword :
     * DepartmentCode : IM_2
     * DoctorCode :
     * DoctorHospital : 295
     * DoctorCertificate :
     * DoctorIndex : 3872
     * DepartmentSpell : Neurology
     * DoctorName :
     * DepartmentName : 神经内科
     * DepartmentAlias :
     * DepartmentRemark :
     * HospitalName :
     * HospitalCode :
     * HospitalRemark :
     * DepartmentExamine : 0
     */

    private ArrayList<datas> data;
    /**
     * message holds whatever text it is given and is null unless setMessage is called.
     */
    private String message;

    public String getSuccess() {
        return this.success;
    }

    public void setSuccess(String value) {
        this.success = value;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Returns the stored list, not a copy, so callers that modify it modify this object.
     */
    public ArrayList<datas> getData() {
        return data;
    }

    public void setData(ArrayList<datas> data) {
        this.data = data;
    }

    /**
     * As a non-static inner class, code that builds one needs an enclosing Doctor, as in
     * doctor.new datas(). It has the same fields as DoctorList.datas plus DoctorPrivilege2, but
     * the two types are distinct and not interchangeable.
     */
    public class datas {
        /**
         * DoctorDisable and DoctorFlags are plain ints; this class attaches no meaning to
         * particular values.
         */
        private int DoctorDisable;
        private int DoctorFlags;
        private String DoctorGetSOPInstUID;
        private String DoctorRemark;
        private String DoctorPhone;
        /**
         * DoctorDepartmentExamine and DepartmentExamine further down are two separate ints, and
         * nothing here keeps them equal.
         */
        private int DoctorDepartmentExamine;
        /**
         * DoctorDepartment is a numeric id, while the department code, name and spelling on the
         * same record are stored as text.
         */
        private int DoctorDepartment;
        /**
         * DoctorPrivilege is an int but DoctorPrivilege2 is a String, so the two cannot be
         * compared or combined without conversion.
         */
        private int DoctorPrivilege;
        private String DoctorPrivilege2;
        private String DoctorAlias;
        private String DoctorPassword;
        private String DepartmentCode;
        private String DoctorCode;
        /**
         * DoctorHospital is an int while HospitalCode and HospitalName are Strings. The sample
         * above shows the number filled while those texts are empty.
         */
        private int DoctorHospital;
        private String DoctorCertificate;
        private int DoctorIndex;
        private String DepartmentSpell;
        private String DoctorName;
        private String DepartmentName;
        private String DepartmentAlias;
        private String DepartmentRemark;
        private String HospitalName;
        private String HospitalCode;
        private String HospitalRemark;
        private int DepartmentExamine;

        public int getDoctorDisable() {
            return DoctorDisable;
        }

        public void setDoctorDisable(int value) {
            this.DoctorDisable = value;
        }

        public int getDoctorFlags() {
            return DoctorFlags;
        }

        public void setDoctorFlags(int value) {
            this.DoctorFlags = value;
        }

        public String getDoctorGetSOPInstUID() {
            return DoctorGetSOPInstUID;
        }

        public void setDoctorGetSOPInstUID(String value) {
            this.DoctorGetSOPInstUID = value;
        }

        public String getDoctorRemark() {
            return DoctorRemark;
        }

        public void setDoctorRemark(String value) {
            this.DoctorRemark = value;
        }

        public String getDoctorPhone() {
            return DoctorPhone;
        }

        public void setDoctorPhone(String value) {
            this.DoctorPhone = value;
        }

        public int getDoctorDepartmentExamine() {
            return DoctorDepartmentExamine;
        }

        public void setDoctorDepartmentExamine(int value) {
            this.DoctorDepartmentExamine = value;
        }

        public int getDoctorDepartment() {
            return DoctorDepartment;
        }

        public void setDoctorDepartment(int value) {
            this.DoctorDepartment = value;
        }

        public int getDoctorPrivilege() {
            return DoctorPrivilege;
        }

        public void setDoctorPrivilege(int value) {
            this.DoctorPrivilege = value;
        }

        public String getDoctorPrivilege2() {
            return DoctorPrivilege2;
        }

        public void setDoctorPrivilege2(String value) {
            this.DoctorPrivilege2 = value;
        }

        public String getDoctorAlias() {
            return DoctorAlias;
        }

        public void setDoctorAlias(String value) {
            this.DoctorAlias = value;
        }

        public String getDoctorPassword() {
            return DoctorPassword;
        }

        public void setDoctorPassword(String value) {
            this.DoctorPassword = value;
        }

        public String getDepartmentCode() {
            return DepartmentCode;
        }

        public void setDepartmentCode(String value) {
            this.DepartmentCode = value;
        }

        public String getDoctorCode() {
            return DoctorCode;
        }

        public void setDoctorCode(String value) {
            this.DoctorCode = value;
        }

        public int getDoctorHospital() {
            return DoctorHospital;
        }

        public void setDoctorHospital(int value) {
            this.DoctorHospital = value;
        }

        public String getDoctorCertificate() {
            return DoctorCertificate;
        }

        public void setDoctorCertificate(String value) {
            this.DoctorCertificate = value;
        }

        public int getDoctorIndex() {
            return DoctorIndex;
        }

        public void setDoctorIndex(int value) {
            this.DoctorIndex = value;
        }

        public String getDepartmentSpell() {
            return DepartmentSpell;
        }

        public void setDepartmentSpell(String value) {
            this.DepartmentSpell = value;
        }

        public String getDoctorName() {
            return DoctorName;
        }

        public void setDoctorName(String value) {
            this.DoctorName = value;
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

        public String getHospitalName() {
            return HospitalName;
        }

        public void setHospitalName(String value) {
            this.HospitalName = value;
        }

        public String getHospitalCode() {
            return HospitalCode;
        }

        public void setHospitalCode(String value) {
            this.HospitalCode = value;
        }

        public String getHospitalRemark() {
            return HospitalRemark;
        }

        public void setHospitalRemark(String value) {
            this.HospitalRemark = value;
        }

        /**
         * getDepartmentExamine reads its own field, independent of getDoctorDepartmentExamine.
         */
        public int getDepartmentExamine() {
            return DepartmentExamine;
        }

        public void setDepartmentExamine(int value) {
            this.DepartmentExamine = value;
        }
    }
}
