/*
 * Logs the user out by clearing stored preferences, clearing the URLs held by BaseApplication,
 * then deleting every Parent, Student and Teacher row from the xUtils database.
 */
package com.renrinex.parent.utils;

import android.content.Context;

import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.db.Parent;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.db.Teacher;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 用户工具类
 */

public class UserUtils {


    /**
     * 注销登录
     *
     * @param context 上下文
     */
    public static void LoginOut(Context context) {
        BaseSharedPreferences.getSharedPreferences(context).edit().clear().commit();
        BaseApplication.ClearUrl();
        // A new BaseApplication is constructed here only to read its mDaoConfig.
        DbManager dbManager = x.getDb(new BaseApplication().mDaoConfig);
        try {
            dbManager.delete(Parent.class);
            dbManager.delete(Student.class);
            dbManager.delete(Teacher.class);
        } catch (DbException e) {
            // A database failure is only printed; preferences and URLs have already been cleared
            // by then.
            e.printStackTrace();
        }
    }
}
