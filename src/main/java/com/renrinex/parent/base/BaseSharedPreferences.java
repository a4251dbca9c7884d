/*
 * Defines the key names for stored login, student, teacher, school and server URL values. It also
 * hands out one cached private preferences store named Wcep. ServiceUrl reads several of these
 * keys as literal strings, so changing a constant's value means changing those reads too.
 */
package com.renrinex.parent.base;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSharedPreferences {
    private static SharedPreferences mSharedPreferences;
    /**
     * Each key carries a leading underscore, which the literal reads elsewhere must match.
     */
    public static final String Parent_Id = "_Parent_Id";
    public static final String Parent_Token = "_Parent_Token";
    public static final String Student_Id = "_Student_Id";
    public static final String Student_Name = "_Student_Name";
    public static final String Student_Logo = "_Student_Logo";
    //教师
    public static final String Teacher_Id = "_Teacher_Id";
    public static final String Teacher_Token = "_Teacher_Token";
    public static final String Teacher_Name = "_Teacher_Name";
    public static final String Teacher_Logo = "_Teacher_Logo";
    //个人和学校
    public static final String Teacher_School_Id = "_Teacher_School_Id";
    public static final String Teacher_School_Name = "_Teacher_School_Name";
    public static final String Teacher_School_Logo = "_Teacher_School_Logo";
    //其它
    public static final String User_Type = "_User_Type";
    public static final String Teacher_Domain_Url = "_Teacher_Domain_Url";
    public static final String Student_App_Url = "_Student_App_Url";
    public static final String Student_File_Url = "_Student_File_Url";
    public static final String Student_Wap_Url = "_Student_Wap_Url";
    public static final String Teacher_App_Url = "_Teacher_App_Url";
    public static final String Teacher_File_Url = "_Teacher_File_Url";
    public static final String Teacher_Wap_Url = "_Teacher_Wap_Url";

    /**
     * The first call opens the store with the given context and caches it in a static field. Later
     * calls return the cached instance and ignore their context argument.
     */
    public static SharedPreferences getSharedPreferences(Context mContext){
        if (mSharedPreferences==null){
            mSharedPreferences = mContext.getSharedPreferences("Wcep", Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }
}
