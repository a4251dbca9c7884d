package com.renrinex.parent.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 常用的配置
 */
public class CommonSharedPreferences {
	private static SharedPreferences mSharedPreferences;

	/**
	 * The first caller's Context opens the oldest version's own file, apart from the "Wcep" file of
	 * BaseSharedPreferences, which keeps _User_Type as a String where this one keeps an int. Later
	 * calls return that cached instance and ignore their argument.
	 */
	public static SharedPreferences getSharedPreferences(Context mContext) {
		if (mSharedPreferences == null) {
			mSharedPreferences = mContext.getSharedPreferences("WcepCommon", Context.MODE_PRIVATE);
		}
		return mSharedPreferences;
	}

	public static final String User_Token = "_User_Token";
	public static final String User_Id = "_User_Id";
	public static final String User_Type = "_User_Type";
	public static final String Push_Token = "_Push_Token";

}
