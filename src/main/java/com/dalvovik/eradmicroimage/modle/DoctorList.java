/*
 * Declares a doctor listing shape: a success string and a list of datas records with the same
 * doctor, department and hospital fields as Doctor.datas except DoctorPrivilege2. The class has no
 * getters, no setters and only the default constructor, so its fields can be filled or read only
 * through reflection.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class DoctorList {
    private String success;
    /**
     * DoctorDisable : 0
     * DoctorRemark :
     * DoctorPhone :
     * DepartmentExamine : 0
     * DoctorDepartment : 1191
     * DoctorPrivilege : 0
     * DoctorAlias :
     * DoctorPassword :
     * DepartmentCode : IM_2
     * DoctorCertificate :
     * DoctorCode :
     * DoctorHospital : 295
     * DoctorIndex : 3658
     * DepartmentSpell : Neurology
     * DoctorName :
     * DepartmentName : 神经内科
     * DepartmentAlias :
     * DepartmentRemark :
     * HospitalName :
     * HospitalCode :
     * HospitalRemark :
     * DoctorFlags : 0
     * DoctorGetSOPInstUID :
     * DoctorDepartmentExamine : 0
     */
    private ArrayList<datas> data;

    /**
     * As a non-static inner class, its constructor takes the enclosing DoctorList as a hidden
     * argument, so any code creating one has to supply that outer instance.
     */
    public class datas {
        private int DoctorDisable;
        private String DoctorRemark;
        private String DoctorPhone;
        private int DepartmentExamine;
        private int DoctorDepartment;
        private int DoctorPrivilege;
        private String DoctorAlias;
        private String DoctorPassword;
        private String DepartmentCode;
        private String DoctorCertificate;
        private String DoctorCode;
        private int DoctorHospital;
        private int DoctorIndex;
        private String DepartmentSpell;
        private String DoctorName;
        private String DepartmentName;
        private String DepartmentAlias;
        private String DepartmentRemark;
        private String HospitalName;
        private String HospitalCode;
        private String HospitalRemark;
        private int DoctorFlags;
        private String DoctorGetSOPInstUID;
        private int DoctorDepartmentExamine;
    }
}
