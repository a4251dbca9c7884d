/*
 * Runs the parent app's main screen: four tab fragments in one container, a header showing the
 * selected student, and a radial menu for switching between bound students. On create it builds
 * the fragments and branches on the stored user type. A student login fills the header from
 * preferences and opens the first tab. A parent login posts a config request; the reply rewrites
 * the stored students, and SetView then rebuilds the header, tab and menu from the local database.
 * The selected student's id is kept in shared preferences and its three service URLs in static
 * BaseApplication fields, and tab switching stays blocked until all three URLs are non-empty.
 */
package com.renrinex.parent.parent;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.login.LoginMainActivity;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.parent.tab.ParentAnalysisFragment;
import com.renrinex.parent.parent.tab.ParentCoachFragment;
import com.renrinex.parent.parent.tab.ParentMainShowFragment;
import com.renrinex.parent.parent.tab.ParentUserFragment;
import com.renrinex.parent.user.UserFindActivity;
import com.renrinex.parent.view.PathMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class ParentActivity extends BaseActivity {
    private String TAG = ParentActivity.class.getName();

    @ViewInject(R.id.img_tab_user_head)
    private SimpleDraweeView img_tab_user_head;                 //头像
    @ViewInject(R.id.img_tab_user_ok)
    private AppCompatImageView img_tab_user_ok;                 //打钩
    @ViewInject(R.id.tv_tab_user_name)
    private AppCompatTextView tv_tab_user_name;                 //姓名
    @ViewInject(R.id.img_dynamic_menu)
    private AppCompatImageView img_dynamic_menu;                //动态菜单
    @ViewInject(R.id.img_parent_tab_main)
    private AppCompatImageView img_parent_tab_main;             //首页
    @ViewInject(R.id.img_parent_tab_analysis)
    private AppCompatImageView img_parent_tab_analysis;         //学情分析
    @ViewInject(R.id.img_parent_tab_coach)
    private AppCompatImageView img_parent_tab_coach;            //家教中心
    @ViewInject(R.id.img_parent_tab_user)
    private AppCompatImageView img_parent_tab_user;             //我
    @ViewInject(R.id.pathMenu)
    private com.renrinex.parent.view.PathMenuLayout pathMenu;                //动画布局

    /**
     * Kept as typed fields so a student change can call each fragment's reload method directly;
     * the same instances also sit in mFragmentList.
     */
    private ParentMainShowFragment mParentMainFragment;
    private ParentAnalysisFragment mParentAnalysisFragment;
    private ParentCoachFragment mParentCoachFragment;
    private ParentUserFragment mParentUserFragment;

    /**
     * Order is the tab index: 0 main, 1 analysis, 2 coach, 3 user. CheckBtn indexes into it with
     * the numbers the tab click handlers pass.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    /**
     * Fragment currently shown; it stays null until the first CheckBtn commit, which decides
     * whether CheckBtn hides just this one or searches for restored fragments.
     */
    private BaseFragment mCurrentFrgment;
    private int currentIndex = 0;

    /**
     * Filled by both SetView and ShowMenu, each clearing it first. menuClick maps menu positions
     * onto it, so it must keep the order in which ShowMenu created the menu views.
     */
    private ArrayList<Student> mStudentList = new ArrayList<>();    //数据库中的所有当前账号的绑定过的学生信息

    /**
     * Stays null until a student is matched or picked; onClose needs it to put the student's
     * picture back into the header.
     */
    private Student mCheckedStduent;                                //被选中的学生信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both showUI and getVersionInfo start network requests that return asynchronously, so
        // onCreate finishes before any reply is handled.
        showUI();
        //判断当前版本
        getVersionInfo();
    }

    private void showUI() {
        //清空列表
        mFragmentList.clear();
        // Fresh instances are created on every call, and the list is rebuilt so it holds exactly
        // these four in tab order.
        mParentMainFragment = ParentMainShowFragment.newInstance();
        mParentAnalysisFragment = ParentAnalysisFragment.newInstance();
        mParentCoachFragment = ParentCoachFragment.newInstance();
        mParentUserFragment = ParentUserFragment.newInstance();

        mFragmentList.add(mParentMainFragment);
        mFragmentList.add(mParentAnalysisFragment);
        mFragmentList.add(mParentCoachFragment);
        mFragmentList.add(mParentUserFragment);

        //判断当前登陆主体
        SharedPreferences sharePreferences = BaseSharedPreferences.getSharedPreferences(this);
        String _User_Type = sharePreferences.getString("_User_Type", "");
        // Any stored value other than "student", including the empty default, is treated as a
        // parent login and rewritten as "parents", the value onClickHead checks.
        if (_User_Type.equals("student")) {   //学生登陆
            sharePreferences.edit().putString("_User_Type", "student").commit();
            //设置上面的数据
            img_tab_user_head.setImageURI(sharePreferences.getString("_Student_Logo", ""));
            tv_tab_user_name.setText(sharePreferences.getString("_Student_Name", ""));
            //保存当前学生的相关信息
            BaseApplication.Parent_App_Url = sharePreferences.getString("_Student_App_Url", "");
            BaseApplication.Parent_Wap_Url = sharePreferences.getString("_Student_Wap_Url", "");
            BaseApplication.Parent_File_Url = sharePreferences.getString("_Student_File_Url", "");

            CheckBtn(0);
        } else {  //家长登陆
            // GetStudentInfo only starts the request. ShowMenu builds the menu from whatever the
            // database holds right now, and it runs again through SetView after the reply has been
            // handled.
            sharePreferences.edit().putString("_User_Type", "parents").commit();
           //获取学生信息
           GetStudentInfo();
           //显示菜单
           ShowMenu();
        }
    }

    /**
     * 数据库中的学生
     */
    private void SetView() {
        // Looks up the student whose id matches the stored _Student_Id, shows it in the header,
        // installs its URLs, opens tab 0 and rebuilds the menu. If no id is stored, the table is
        // empty or nothing matches, only the list is cleared.
        mStudentList.clear();

        SharedPreferences sharePreferences = BaseSharedPreferences.getSharedPreferences(this);
        String _Student_Id = sharePreferences.getString("_Student_Id", "");
        if (_Student_Id.equals(""))
            return;
        //查询数据库
        DbManager mDb = x.getDb(new BaseApplication().mDaoConfig);
        try {
            long Student_Count = mDb.selector(Student.class).count();
            if (Student_Count != 0) {
                mStudentList.addAll(mDb.selector(Student.class).findAll());
                //找到默认的学生
                for (int i = 0; i < mStudentList.size(); i++) {
                    Student mStu = mStudentList.get(i);
                    if (mStu.getStudent_Id().equals(_Student_Id)) {
                        // Reports an analytics sign-in, using "P" plus the school id as the
                        // provider and the stored parent id as the user.
                        MobclickAgent.onProfileSignIn("P"+mStu.getSchool_Id(), sharePreferences.getString("_Parent_Id", ""));
                        mCheckedStduent = mStu;
                        //设置信息
                        img_tab_user_head.setImageURI(mCheckedStduent.getStudent_Head());
                        tv_tab_user_name.setText(mCheckedStduent.getStudent_Name());
                        //保存当前学生的相关信息
                        BaseApplication.Parent_App_Url = mCheckedStduent.getAppUrl();
                        BaseApplication.Parent_Wap_Url = mCheckedStduent.getWapUrl();
                        BaseApplication.Parent_File_Url = mCheckedStduent.getFileUrl();

                        CheckBtn(0);

                        ShowMenu();
                        // Stops at the first matching row, so any later row with the same id is
                        // ignored.
                        return;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.img_tab_user_head)
    private void onClickHead(View view){
        String _User_Type = BaseSharedPreferences.getSharedPreferences(ParentActivity.this).getString("_User_Type", "");
        // Only parent logins have a student menu; for a student login, tapping the picture does
        // nothing.
        if (_User_Type.equals("parents"))
            pathMenu.toggle();
    }

    /**
     * 切换显示控件
     *
     * @param nIndex
     */
    private void CheckBtn(int nIndex) {
        // Example: tapping the analysis tab passes 1. All four icons are reset, the analysis icon
        // is set to checked and currentIndex becomes 1. The previous fragment is then hidden, and
        // the analysis fragment is added under its class-name tag on first use or shown on later
        // visits.
        if (BaseApplication.Parent_App_Url.equals("") || BaseApplication.Parent_Wap_Url.equals("") || BaseApplication.Parent_File_Url.equals("")) {
            return;
        }
        img_parent_tab_main.setImageResource(R.drawable.icon_parent_tab_main_unchecked);
        img_parent_tab_analysis.setImageResource(R.drawable.icon_parent_tab_analysis_unchecked);
        img_parent_tab_coach.setImageResource(R.drawable.icon_parent_tab_coach_unchecked);
        img_parent_tab_user.setImageResource(R.drawable.icon_parent_tab_user_unchecked);
        switch (nIndex) {
            case 0:
                img_parent_tab_main.setImageResource(R.drawable.icon_parent_tab_main_checked);
                break;
            case 1:
                img_parent_tab_analysis.setImageResource(R.drawable.icon_parent_tab_analysis_checked);
                break;
            case 2:
                img_parent_tab_coach.setImageResource(R.drawable.icon_parent_tab_coach_checked);
                break;
            case 3:
                img_parent_tab_user.setImageResource(R.drawable.icon_parent_tab_user_checked);
                break;
        }
        currentIndex = nIndex;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // After the first switch only the previous fragment is visible, so hiding that one is
        // enough.
        if (mCurrentFrgment != null) {
            ft.hide(mCurrentFrgment);
        } else {
            // On the first switch, the fragment manager may already hold fragments restored from
            // saved state under class-name tags. Every one except the target is hidden so they
            // don't draw over each other.
            for (BaseFragment f : mFragmentList) {
                BaseFragment restored = (BaseFragment) getSupportFragmentManager().findFragmentByTag(f.getClass().getName());
                if (restored != null && f != mFragmentList.get(nIndex)) {
                    ft.hide(restored);
                }
            }
        }

        // A restored fragment under the target's tag is preferred over the new instance, so the
        // same tab is not added a second time; currentIndex already equals nIndex here.
        BaseFragment current = (BaseFragment) getSupportFragmentManager().findFragmentByTag(mFragmentList.get(currentIndex).getClass().getName());
        if (current == null) {
            current = mFragmentList.get(nIndex);
        }

        mCurrentFrgment = current;

        if (!current.isAdded()) {
            // The class-name tag given here is what the findFragmentByTag lookups above rely on.
            ft.add(R.id.main_container, current, current.getClass().getName());
        } else {
            ft.show(current);
        }
        ft.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and never reaches super; ExitDoubleClick decides whether to
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //点击完退出
            ExitDoubleClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * shows the toast.
     */
    private long mExitTime;

    //点击完退出
    private void ExitDoubleClick() {
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms (1500
        // later) finishes the activity; one at 12500 ms would show the toast again and restart the
        // window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(ParentActivity.this, "再点击返回一次退出", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * 动画显示学生列表
     */
    private void ShowMenu() {
        // Builds one menu item per database student, ticking the stored selection, then a trailing
        // "add" item whose position equals the student count. It returns before touching the menu
        // if no student id is stored, and an empty table gives the menu an empty list.
        mStudentList.clear();
        SharedPreferences sharePreferences = BaseSharedPreferences.getSharedPreferences(this);
        String _Student_Id = sharePreferences.getString("_Student_Id", "");
        if (_Student_Id.equals(""))
            return;
        //查询数据库
        DbManager mDb = x.getDb(new BaseApplication().mDaoConfig);
        ArrayList<View> mViewList = new ArrayList<>();
        try {
            long Student_Count = mDb.selector(Student.class).count();
            if (Student_Count != 0) {
                mStudentList.addAll(mDb.selector(Student.class).findAll());
                //添加学生
                for (int i = 0; i < mStudentList.size(); i++) {
                    Student stu = mStudentList.get(i);
                    View mView = LinearLayout.inflate(ParentActivity.this, R.layout.tab_child_list, null);

                    SimpleDraweeView img_menu_head = (SimpleDraweeView) mView.findViewById(R.id.img_menu_head);
                    AppCompatImageView img_menu_head_ok = (AppCompatImageView) mView.findViewById(R.id.img_menu_head_ok);
                    AppCompatTextView tv_menu_name = (AppCompatTextView) mView.findViewById(R.id.tv_menu_name);

                    img_menu_head.setImageURI(stu.getStudent_Head());
                    tv_menu_name.setText(stu.getStudent_Name());

                    if (stu.getStudent_Id().equals(_Student_Id)) {
                        img_menu_head_ok.setVisibility(View.VISIBLE);
                    } else {
                        img_menu_head_ok.setVisibility(View.INVISIBLE);
                    }
                    mViewList.add(mView);
                }
                //添加按钮
                View mView = LinearLayout.inflate(ParentActivity.this, R.layout.tab_child_list, null);
                SimpleDraweeView img_menu_head = (SimpleDraweeView) mView.findViewById(R.id.img_menu_head);
                AppCompatImageView img_menu_head_ok = (AppCompatImageView) mView.findViewById(R.id.img_menu_head_ok);
                AppCompatTextView tv_menu_name = (AppCompatTextView) mView.findViewById(R.id.tv_menu_name);
                // Builds a resource URI from the package name and the mipmap id, the form the
                // drawee view uses for local resources.
                img_menu_head.setImageURI("res://com.renrinex.parent/" + R.mipmap.icon_menu_add);
                img_menu_head_ok.setVisibility(View.INVISIBLE);
                tv_menu_name.setVisibility(View.INVISIBLE);
                mViewList.add(mView);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        pathMenu.setMenuViews(mViewList);
        // Each rebuild sets a new listener, replacing any listener from an earlier call.
        pathMenu.setPathMenuListener(new PathMenuLayout.PathMenuListener() {
            @Override
            public void onOpen() {
                // While the menu is open, the header swaps to a clear icon and hides the name and
                // tick; onClose restores them.
                img_tab_user_head.setImageResource(R.mipmap.icon_tab_head_clear);
                img_tab_user_ok.setVisibility(View.INVISIBLE);
                tv_tab_user_name.setVisibility(View.INVISIBLE);
                img_dynamic_menu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClose() {
                if (mCheckedStduent != null)
                    img_tab_user_head.setImageURI(mCheckedStduent.getStudent_Head());
                img_tab_user_ok.setVisibility(View.VISIBLE);
                tv_tab_user_name.setVisibility(View.VISIBLE);
                img_dynamic_menu.setVisibility(View.GONE);
            }

            @Override
            public void menuClick(View v, int i) {
                // 主要是整体的点击事件的监听
                if (mStudentList.size() == i) {
                    startActivityForResult(new Intent(ParentActivity.this, UserFindActivity.class).putExtra("CallBack", true), 1);
                } else {
                    Student stu = mStudentList.get(i);
                    mCheckedStduent = stu;
                    //保存
                    SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(ParentActivity.this);
                    // Persisted so that later runs of SetView, ShowMenu and GetStudentInfo work
                    // from the newly picked student.
                    sharedPreferences.edit().putString("_Student_Id", stu.getStudent_Id()).commit();
                    sharedPreferences.edit().putString("_Student_Name", stu.getStudent_Name()).commit();
                    sharedPreferences.edit().putString("_Student_Logo", stu.getStudent_Head()).commit();

                    img_tab_user_head.setImageURI(stu.getStudent_Head());
                    tv_tab_user_name.setText(stu.getStudent_Name());
                    //保存当前学生的相关信息
                    BaseApplication.Parent_App_Url = stu.getAppUrl();
                    BaseApplication.Parent_Wap_Url = stu.getWapUrl();
                    BaseApplication.Parent_File_Url = stu.getFileUrl();

                    // Each fragment is told to reload only after the new student's id, name and
                    // URLs have been stored.
                    mParentMainFragment.showDataInfo();
                    mParentAnalysisFragment.GetStudentAnalysisInfo();
                    mParentCoachFragment.GetArticleColumn();
                    mParentUserFragment.SetStudentList();
                }
            }
        });
    }


    /**
     * 获取当前默认学生信息
     */
    private void GetStudentInfo() {
        // Posts the config request for the stored student id. onSuccess handles the reply, and
        // onFinish calls SetView so the header and menu are rebuilt from the database once the
        // request ends.
        HashMap<String, String> mParam = new HashMap<>();
        mParam.put("service", "User_Initialize.GetConfigInfo");
        mParam.put("student_number", BaseSharedPreferences.getSharedPreferences(this).getString("_Student_Id", ""));

        NetUtils.post(getParent(), "http://api.school-center.example/Coreapi/", mParam, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject mObject = new JSONObject(o.toString());
                    JSONObject mInfo = mObject.getJSONObject("info");
                    // If the flag is absent, nothing happens. "Y" stores the students. Any other
                    // value closes this screen and opens UserFindActivity with IsRegister false.
                    if (mInfo.has("is_have_relation")) {
                        if (mInfo.getString("is_have_relation").equals("Y")) {
                            AnalysisStudent(mInfo);
                        } else {
                            //没有学生信息请求绑定
                            finish();
                            startActivity(new Intent(ParentActivity.this, UserFindActivity.class).putExtra("IsRegister", false));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(x.app(), s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                SetView();
            }
        });
    }

    /**
     * 解析学生
     * @param mObject
     */
    private void AnalysisStudent(JSONObject mObject) {
        // Expects the info object to hold "loading", the default student, and "list", every bound
        // student. The default is saved as the selection in preferences, then the Student table is
        // replaced.
        try {
            JSONObject mLoad = mObject.getJSONObject("loading");
            SharedPreferences sharePreferences = BaseSharedPreferences.getSharedPreferences(this);
            sharePreferences.edit().putString("_Student_Id", mLoad.getString("student_number")).commit();
            sharePreferences.edit().putString("_Student_Name", mLoad.getString("student_name")).commit();
            sharePreferences.edit().putString("_Student_Logo", mLoad.getString("avatar")).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DbManager mDb = x.getDb(new BaseApplication().mDaoConfig);
        try {
            // All rows are deleted first so students missing from the reply don't remain;
            // saveOrUpdate then writes each entry of the list.
            mDb.delete(Student.class);
            JSONArray mList = mObject.getJSONArray("list");
            for (int i = 0; i < mList.length(); i++) {
                JSONObject mSObject = mList.getJSONObject(i);
                Student stu = new Student();
                stu.setStudent_Id(mSObject.getString("student_number"));
                stu.setStudent_Name(mSObject.getString("student_name"));
                stu.setStudent_Head(mSObject.getString("avatar"));
                // Only an is_pay value of "Y" marks the student as VIP; any other value stores
                // false.
                stu.setVip(mSObject.getString("is_pay").equals("Y"));
                stu.setVip_Deadline(mSObject.getString("vip_date"));
                stu.setSchool_Id(mSObject.getString("school_identity"));
                stu.setSchool_Name(mSObject.getString("school_name"));
                stu.setSchool_Logo(mSObject.getString("school_logo"));
                stu.setAppUrl(mSObject.getString("app_parent_api_url"));
                stu.setWapUrl(mSObject.getString("wap_api_url"));
                stu.setFileUrl(mSObject.getString("file_api_url"));
                mDb.saveOrUpdate(stu);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DbException e) {
            e.printStackTrace();
        }
        //加载学生信息
        mParentMainFragment.showDataInfo();
        mParentAnalysisFragment.GetStudentAnalysisInfo();
        mParentCoachFragment.GetArticleColumn();
        mParentUserFragment.SetStudentList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 with RESULT_OK closes this screen and opens the login screen; request 1 with
        // RESULT_OK fetches the students again.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    finish();
                    startActivity(new Intent(ParentActivity.this, LoginMainActivity.class));
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    GetStudentInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前应用版本信息
     */
    private void getVersionInfo() {
        // Asks the server for the current version and compares its "lastest" field with the local
        // string "0.7.13". The dialog shows only when the remote version is strictly newer, and
        // replies with a non-zero code are ignored.
        HashMap<String, String> mParam = new HashMap<>();
        mParam.put("service", "Sys_System.GetCurrentVersion");
        mParam.put("app_key", "android");


        NetUtils.post(getParent(), "https://api.school-center.example/Coreapi/", mParam, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject mJsonObject = new JSONObject(o.toString());
                    int code = mJsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject mInfo = mJsonObject.getJSONObject("info");
                        String remoteVersion = mInfo.getString("lastest");
                        if (compareVersion(remoteVersion, "0.7.13") == 1) {
                            DialogVersion(mInfo.getString("desc"), mInfo.getString("updateurl"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(x.app(), s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 显示提示更新对话框
     * @param mDesc 描述
     * @param mDownloadUrl 更新地址
     */
    private void DialogVersion(String mDesc, final String mDownloadUrl) {
        // The reply can arrive after the activity has started finishing, when a dialog can no
        // longer be shown on it.
        if (isFinishing())
            return;
        final AlertDialog updateVersionDialog = new AlertDialog.Builder(this).create();
        updateVersionDialog.setCanceledOnTouchOutside(true);
        // The window is configured after show(), once the dialog has created it, so the custom
        // layout set next replaces the default alert content.
        updateVersionDialog.show();
        Window dialogWindow = updateVersionDialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setContentView(R.layout.dialog_version);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clearing these flags lets the dialog window take focus and the input method.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        ImageView img_close = (ImageView) dialogWindow.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateVersionDialog.dismiss();
            }
        });
        TextView tv_version_dec = (TextView) dialogWindow.findViewById(R.id.tv_version_dec);
        tv_version_dec.setText(mDesc);

        Button btn_update = (Button) dialogWindow.findViewById(R.id.btn_update);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateVersionDialog.dismiss();
                //去下载更新
                Intent intent = new Intent();
                // An ACTION_VIEW intent hands the update URL to whichever app handles it.
                intent.setAction("android.intent.action.VIEW");
                Uri uriT = Uri.parse(mDownloadUrl);
                intent.setData(uriT);
                startActivity(intent);
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_main)
    private void onClickTabMain(View view){
        // The four tab handlers pass indexes 0 to 3, matching the order of mFragmentList.
        CheckBtn(0);
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_analysis)
    private void onClickTabAnalysis(View view){
        CheckBtn(1);
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_coach)
    private void onClickTabCoach(View view){
        CheckBtn(2);
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_user)
    private void onClickTabUser(View view){
        CheckBtn(3);
    }

    // 比较两个版本号的大小
    // return -1 小于
    // return 1 大于
    // return 0 相等
    private int compareVersion(String remote, String local) {
        if (remote.equals(local)) {
            return 0;
        }
        String[] remoteV = remote.split("\\.");
        String[] localV = local.split("\\.");
        int rLen = remoteV.length;
        int lLen = localV.length;
        int minLen = Math.min(rLen, lLen);
        int diff = 0;
        int i = 0;
        while (i < minLen) {
            // Parts are compared as integers, not text, so "0.7.10" counts as greater than
            // "0.7.9".
            diff = Integer.parseInt(remoteV[i]) - Integer.parseInt(localV[i]);
            if (diff != 0) {
                break;
            }
            i++;
        }
        // When the shared parts are equal, the longer side's extra parts decide, and any positive
        // part makes that side larger. Only one of the two trailing loops can run, because i has
        // already reached the shorter length.
        if (diff == 0) {
            for (; i < rLen; i++) {
                if (Integer.parseInt(remoteV[i]) > 0) {
                    return 1;
                }
            }
            for (; i < lLen; i++) {
                if (Integer.parseInt(localV[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return (diff > 0) ? 1 : -1;
        }
    }

    /**
     * Starts this screen from the given activity without closing it.
     */
    public static void goUI(Activity mParent) {
        mParent.startActivity(new Intent(mParent, ParentActivity.class));
    }
}
