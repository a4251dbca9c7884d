package com.renrinex.parent.base;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.renrinex.parent.voice.DigitalDialogInput;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 应用入口：初始化xUtils和Fresco，保存当前用户的接口地址
 */
public class BaseApplication extends Application {

    //家长端地址
    public static String Parent_App_Url = "";
    public static String Parent_Wap_Url = "";
    public static String Parent_File_Url = "";
    //教师端地址
    public static String Teacher_App_Url = "";
    public static String Teacher_Wap_Url = "";
    public static String Teacher_File_Url = "";
    public static String Teacher_Domain_Url = "";
    //学校
    public static String Teacher_School_Id = "";
    public static String Teacher_School_Name = "";
    public static String Teacher_School_Logo = "";
    //关于我们
    public static String About_Url = "";

    //饼图颜色
    public static String[] PieColor = {"#FF8A65", "#4FC3F7", "#81C784", "#FFD54F", "#BA68C8", "#E57373",
            "#4DB6AC", "#7986CB", "#F06292", "#AED581", "#FFB74D", "#90A4AE"};
    public static String[] PieColorLittle = {"#4FC3F7", "#FF8A65", "#81C784", "#FFD54F"};

    /**
     * Set at construction, so the many `new BaseApplication().mDaoConfig` calls all get the same
     * database.
     */
    public DbManager.DaoConfig mDaoConfig = new DbManager.DaoConfig()
            .setDbName("parent.db")
            .setDbVersion(1)
            .setAllowTransaction(true);

    private DigitalDialogInput mDigitalDialogInput;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        Fresco.initialize(this);
        // Opened here once, so the screens that read it in a field initializer, before their own
        // context is attached, get this instance instead of calling into a context not yet set.
        BaseSharedPreferences.getSharedPreferences(this);
    }

    /**
     * 退出登录时清空地址
     */
    public static void ClearUrl() {
        Parent_App_Url = "";
        Parent_Wap_Url = "";
        Parent_File_Url = "";
        Teacher_App_Url = "";
        Teacher_Wap_Url = "";
        Teacher_File_Url = "";
        Teacher_Domain_Url = "";
        Teacher_School_Id = "";
        Teacher_School_Name = "";
        Teacher_School_Logo = "";
        About_Url = "";
    }

    public void setDigitalDialogInput(DigitalDialogInput digitalDialogInput) {
        this.mDigitalDialogInput = digitalDialogInput;
    }

    public DigitalDialogInput getDigitalDialogInput() {
        return mDigitalDialogInput;
    }
}
