/*
 * Holds one row of the xUtils table Student, keyed by Student_Id. The other columns are the name,
 * Student_Head, a Vip flag with its deadline text, the school id, name and logo, and three URL
 * strings. Each field maps to a column of the same name and is read and written only through its
 * getter and setter. No field is checked against or derived from another.
 */
package com.renrinex.parent.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Student")
public class Student {

    /**
     * Primary key column, so two Student objects with the same Student_Id refer to the same row.
     */
    @Column(name = "Student_Id",isId = true)
    private String Student_Id;
    @Column(name = "Student_Name")
    private String Student_Name;
    @Column(name = "Student_Head")
    private String Student_Head;
    /**
     * A new object reads as false until setVip is called or a loaded row sets the field.
     */
    @Column(name = "Vip")
    private boolean Vip = false;
    /**
     * Kept as free text; nothing in this class compares it with the current date or with Vip, so
     * the two values are independent.
     */
    @Column(name = "Vip_Deadline")
    private String Vip_Deadline;
    @Column(name = "School_Id")
    private String School_Id;
    @Column(name = "School_Name")
    private String School_Name;
    @Column(name = "School_Logo")
    private String School_Logo;
    @Column(name = "AppUrl")
    private String AppUrl;
    @Column(name = "WapUrl")
    private String WapUrl;
    @Column(name = "FileUrl")
    private String FileUrl;

    public String getStudent_Id() {
        return Student_Id;
    }

    public void setStudent_Id(String student_Id) {
        Student_Id = student_Id;
    }

    public String getStudent_Name() {
        return Student_Name;
    }

    public void setStudent_Name(String student_Name) {
        Student_Name = student_Name;
    }

    public String getStudent_Head() {
        return Student_Head;
    }

    public void setStudent_Head(String student_Head) {
        Student_Head = student_Head;
    }

    /**
     * The boolean getter uses the is prefix, while every String field uses a get prefix.
     */
    public boolean isVip() {
        return Vip;
    }

    public void setVip(boolean vip) {
        Vip = vip;
    }

    public String getVip_Deadline() {
        return Vip_Deadline;
    }

    public void setVip_Deadline(String vip_Deadline) {
        Vip_Deadline = vip_Deadline;
    }

    public String getSchool_Id() {
        return School_Id;
    }

    public void setSchool_Id(String school_Id) {
        School_Id = school_Id;
    }

    public String getSchool_Name() {
        return School_Name;
    }

    public void setSchool_Name(String school_Name) {
        School_Name = school_Name;
    }

    public String getSchool_Logo() {
        return School_Logo;
    }

    public void setSchool_Logo(String school_Logo) {
        School_Logo = school_Logo;
    }

    public String getAppUrl() {
        return AppUrl;
    }

    public void setAppUrl(String appUrl) {
        AppUrl = appUrl;
    }

    public String getWapUrl() {
        return WapUrl;
    }

    public void setWapUrl(String wapUrl) {
        WapUrl = wapUrl;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public void setFileUrl(String fileUrl) {
        FileUrl = fileUrl;
    }

    /**
     * Lists all eleven fields in declaration order. Vip prints unquoted as true or false, the
     * others are quoted, and null fields show as null.
     */
    @Override
    public String toString() {
        return "Student{" +
                "Student_Id='" + Student_Id + '\'' +
                ", Student_Name='" + Student_Name + '\'' +
                ", Student_Head='" + Student_Head + '\'' +
                ", Vip=" + Vip +
                ", Vip_Deadline='" + Vip_Deadline + '\'' +
                ", School_Id='" + School_Id + '\'' +
                ", School_Name='" + School_Name + '\'' +
                ", School_Logo='" + School_Logo + '\'' +
                ", AppUrl='" + AppUrl + '\'' +
                ", WapUrl='" + WapUrl + '\'' +
                ", FileUrl='" + FileUrl + '\'' +
                '}';
    }
}
