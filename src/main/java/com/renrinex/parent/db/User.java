/*
 * Maps one row of the xUtils database table "User" to a bean: each private field is bound to the
 * column named in its @Column, User_Id is marked as the id column, and callers read and write the
 * values through plain getters and setters.
 */
package com.renrinex.parent.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户表
 */

@Table(name = "User")
public class User {

    /**
     * isId = true makes this String column the table's id, so rows are keyed by the user id value
     * set on the object.
     */
    @Column(name = "User_Id", isId = true)
    private String User_Id;

    @Column(name = "User_Token")
    private String User_Token;

    @Column(name = "User_Phone")
    private String User_Phone;

    @Column(name = "User_Name")
    private String User_Name;

    @Column(name = "User_NickName")
    private String User_NickName;

    @Column(name = "User_Head")
    private String User_Head;

    /**
     * Stored as an int column; a User built with the no-arg constructor holds type 0 until
     * setUser_Type is called.
     */
    @Column(name = "User_Type")
    private int User_Type = 0;

    @Column(name = "User_Kid")
    private String User_Kid;

    public String getUser_Id() {
        return User_Id;
    }

    public void setUser_Id(String user_Id) {
        User_Id = user_Id;
    }

    public String getUser_Token() {
        return User_Token;
    }

    public void setUser_Token(String user_Token) {
        User_Token = user_Token;
    }

    public String getUser_Phone() {
        return User_Phone;
    }

    public void setUser_Phone(String user_Phone) {
        User_Phone = user_Phone;
    }

    public String getUser_Name() {
        return User_Name;
    }

    public void setUser_Name(String user_Name) {
        User_Name = user_Name;
    }

    public String getUser_NickName() {
        return User_NickName;
    }

    public void setUser_NickName(String user_NickName) {
        User_NickName = user_NickName;
    }

    public String getUser_Head() {
        return User_Head;
    }

    public void setUser_Head(String user_Head) {
        User_Head = user_Head;
    }

    public int getUser_Type() {
        return User_Type;
    }

    public void setUser_Type(int user_Type) {
        User_Type = user_Type;
    }

    public String getUser_Kid() {
        return User_Kid;
    }

    public void setUser_Kid(String user_Kid) {
        User_Kid = user_Kid;
    }

    /**
     * Builds a single line with every column in declaration order, token included; unset String
     * fields print as null, e.g. User{User_Id='null', ...}.
     */
    @Override
    public String toString() {
        return "User{" +
                "User_Id='" + User_Id + '\'' +
                ", User_Token='" + User_Token + '\'' +
                ", User_Phone='" + User_Phone + '\'' +
                ", User_Name='" + User_Name + '\'' +
                ", User_NickName='" + User_NickName + '\'' +
                ", User_Head='" + User_Head + '\'' +
                ", User_Type=" + User_Type +
                ", User_Kid='" + User_Kid + '\'' +
                '}';
    }
}
