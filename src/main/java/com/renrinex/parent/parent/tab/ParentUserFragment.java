/*
 * Shows the signed-in user's profile page and links to related screens, adapting to the
 * "_User_Type" preference. onViewCreated wires the kids list once in ShowView; every onResume then
 * reloads students from the local database and posts for center info. The info response fills the
 * header, stores About_Url and mUserInfo, and for non-student users triggers getFaceInfo to fill
 * the collection text. Click handlers bound through xUtils @Event open other screens, and two of
 * them pass mUserInfo or About_Url, which are set only by a successful info response.
 */
package com.renrinex.parent.parent.tab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.collection.CollectionActivity;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.message.MessageMainActivity;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.parent.tab.adapter.UserKidsAdapter;
import com.renrinex.parent.person.PersonAddressActivity;
import com.renrinex.parent.person.PersonFeebackActivity;
import com.renrinex.parent.person.PersonInfoActivity;
import com.renrinex.parent.person.PersonKidsActivity;
import com.renrinex.parent.person.PersonOrderActivity;
import com.renrinex.parent.person.PersonSettingActivity;
import com.renrinex.parent.user.UserFindActivity;
import com.renrinex.parent.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 家长中心我
 */

public class ParentUserFragment extends BaseFragment {

    @ViewInject(R.id.img_parent_user_parent_logo)
    private SimpleDraweeView img_parent_user_parent_logo;
    @ViewInject(R.id.tv_parent_user_parent_name)
    private AppCompatTextView tv_parent_user_parent_name;
    @ViewInject(R.id.icon_parent_user_info_arrow)
    private AppCompatImageView icon_parent_user_info_arrow;
    @ViewInject(R.id.tv_parent_user_parent_phone)
    private AppCompatTextView tv_parent_user_parent_phone;
    @ViewInject(R.id.tv_parent_user_welcome)
    private AppCompatTextView tv_parent_user_welcome;
    @ViewInject(R.id.tv_parent_user_collection)
    private AppCompatTextView tv_parent_user_collection;
    @ViewInject(R.id.lin_parent_user_order)
    private LinearLayout lin_parent_user_order;
    @ViewInject(R.id.lin_parent_user_collection)
    private LinearLayout lin_parent_user_collection;
    @ViewInject(R.id.lin_parent_user_address)
    private LinearLayout lin_parent_user_address;

    @ViewInject(R.id.ryr_parent_user_student)
    private RecyclerView ryr_parent_user_student;
    /**
     * The same list object is handed to UserKidsAdapter in ShowView; SetStudentList refills it in
     * place before notifying the adapter.
     */
    private ArrayList<Student> mStudentList = new ArrayList<>();
    private UserKidsAdapter mUserKidsAdapter;

    private SharedPreferences mSharedPreferences;
    //个人信息
    private String mUserInfo;

    public ParentUserFragment() {
        mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
    }

    //创建一个新的fragment返回给Activity
    public static ParentUserFragment newInstance() {
        ParentUserFragment fragment = new ParentUserFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    //初始化主界面
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_user, container, false);
        // xUtils injection fills the @ViewInject fields and binds the @Event handlers from this
        // view; until it runs those fields are null.
        x.view().inject(this, view);
        return view;
    }

    //理解为所有View初始化完成，为view设置属性
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShowView();
    }

    //设置页面
    private void ShowView(){

        // The info arrow is hidden only for students, matching onClickUpdate, which ignores taps
        // from students.
        if (mSharedPreferences.getString("_User_Type","").equals("student")) {
            icon_parent_user_info_arrow.setVisibility(View.INVISIBLE);
        } else {
            icon_parent_user_info_arrow.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager kidsLayoutManager = new LinearLayoutManager(getContext());
        kidsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ryr_parent_user_student.setLayoutManager(kidsLayoutManager);
        // The adapter is created once here over mStudentList; SetStudentList returns early until
        // this has run.
        mUserKidsAdapter = new UserKidsAdapter(mStudentList,getContext());
        ryr_parent_user_student.setAdapter(mUserKidsAdapter);
        mUserKidsAdapter.setOnItemClickListener(new UserKidsAdapter.OnItemClickListener() {
            @Override
            public void onClick(String mId) {
                // A null id opens UserFindActivity with CallBack true, otherwise
                // PersonKidsActivity gets the id; both start through the host activity with
                // request code 1, so the result reaches the activity's onActivityResult rather
                // than this fragment's.
                if (mId != null)
                    getActivity().startActivityForResult(new Intent(getContext(), PersonKidsActivity.class).putExtra("StudentId", mId), 1);
                else
                    getActivity().startActivityForResult(new Intent(getContext(), UserFindActivity.class).putExtra("CallBack", true), 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this fragment, so the student list and profile are reloaded
        // after any screen opened from here closes.
        SetStudentList();
        GetUserInfo();
    }

    /**
     * 获取学生列表
     */
    public void SetStudentList() {
        // There is nothing to fill before ShowView has created the adapter.
        if (mUserKidsAdapter == null) {
            return;
        }
        // The adapter is told the current student from preferences before the list is rebuilt, an
        // empty string when none is stored.
        mUserKidsAdapter.setStudentId(mSharedPreferences.getString("_Student_Id",""));
        DbManager mDbManager = x.getDb(new BaseApplication().mDaoConfig);
        try {
            // With no stored students the list is still cleared and only the blank entry is added.
            List<Student> mList = new ArrayList<>();
            if (mDbManager.selector(Student.class).count() != 0) {
                mList = mDbManager.selector(Student.class).findAll();
            }
            mStudentList.clear();
            mStudentList.addAll(mList);
            Student mAddStudent = new Student();
            // A blank Student always goes last; e.g. two stored students give three items, the
            // third blank.
            mStudentList.add(mAddStudent);
            mUserKidsAdapter.notifyDataSetChanged();
            // Jumps back to the first item after every reload.
            ryr_parent_user_student.scrollToPosition(0);
        } catch (DbException e) {
            // On a database error the list keeps its previous contents, since it is cleared only
            // after the query succeeds.
            e.printStackTrace();
        }

    }

    /**
     * 获取个人信息
     */
    private void GetUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        // Students use the student center service; every other type, including an unset one, uses
        // the personal center.
        if (mSharedPreferences.getString("_User_Type","").equals("student")) {
            map.put("service", "User_StudentCenter.GetCenterInfo");
        } else {
            map.put("service", "User_PersonalCenter.GetCenterInfo");
        }
        NetUtils.post(getActivity(), "https://api.center.portal.example/Coreapi/", map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject mJsonObject = new JSONObject(result.toString());
                    mJsonObject = mJsonObject.getJSONObject("info");
                    //关于我们地址
                    BaseApplication.About_Url = mJsonObject.getString("about_us_url");
                    JSONObject mObject;
                    // "_User_Type" is read again when the response arrives, so the branch follows
                    // the preference at that moment, not at request time.
                    if (mSharedPreferences.getString("_User_Type","").equals("student")) {
                        mObject = mJsonObject.getJSONObject("student_info");
                        tv_parent_user_welcome.setText("欢迎您，" + mObject.getString("name"));
                        tv_parent_user_parent_phone.setText(mObject.getString("student_number"));
                        // Students see no kids list, collection, order or address rows, and their
                        // student number is shown in the phone field.
                        ryr_parent_user_student.setVisibility(View.GONE);
                        lin_parent_user_collection.setVisibility(View.GONE);
                        lin_parent_user_order.setVisibility(View.GONE);
                        lin_parent_user_address.setVisibility(View.GONE);
                    } else {
                        mObject = mJsonObject.getJSONObject("personal_info");
                        tv_parent_user_welcome.setText("欢迎您，家长");
                        tv_parent_user_parent_phone.setText(mObject.getString("login_name"));
                        ryr_parent_user_student.setVisibility(View.VISIBLE);
                        // The collection row stays hidden for parents too; getFaceInfo only fills
                        // its text and colour.
                        lin_parent_user_collection.setVisibility(View.GONE);
                        lin_parent_user_order.setVisibility(View.VISIBLE);
                        lin_parent_user_address.setVisibility(View.VISIBLE);
                        // getFaceInfo is requested only from here, so it runs after each
                        // successful non-student info load.
                        getFaceInfo();
                    }

                    // Both lines read from whichever object was chosen; a missing key throws
                    // before the later steps, so a missing "avatar" leaves the name and mUserInfo
                    // unchanged.
                    img_parent_user_parent_logo.setImageURI(mObject.getString("avatar"));
                    tv_parent_user_parent_name.setText(mObject.getString("name"));

                    // Kept as JSON text and passed to PersonInfoActivity as "UserInfo"; it stays
                    // null until a response gets this far.
                    mUserInfo = mObject.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String ex) {
                // On failure the header keeps the values from the last successful load, if any.
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFinish() {

            }
        });
    }

    private void getFaceInfo() {
        HashMap<String, String> map = new HashMap<>();
        // Asks for the collect state of the stored student number, sent empty when unset.
        map.put("service", "Parents_Collect.CollectState");
        map.put("student_number", mSharedPreferences.getString("_Student_Id",""));
        NetUtils.post(getActivity(), BaseApplication.Parent_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject mJsonObject = new JSONObject(result.toString());
                    mJsonObject = mJsonObject.getJSONObject("info");
                    tv_parent_user_collection.setText(mJsonObject.getString("text"));
                    // An empty "color" leaves the current text colour; any other value goes to
                    // Color.parseColor, which takes forms like "#RRGGBB".
                    if (!mJsonObject.getString("color").equals("")){
                        tv_parent_user_collection.setTextColor(Color.parseColor(mJsonObject.getString("color")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    //绑定事件
    @Event(value = R.id.tv_parent_user_message, type = View.OnClickListener.class)
    private void onClickMessage(View view) {
        MessageMainActivity.goUI(getContext());
    }

    //绑定事件
    @Event(value = R.id.lin_parent_user_info, type = View.OnClickListener.class)
    private void onClickUpdate(View view) {
        // Students cannot open the info editor.
        if (mSharedPreferences.getString("_User_Type","").equals("student"))
            return;
        startActivity(new Intent(getContext(), PersonInfoActivity.class).putExtra("UserInfo", mUserInfo));
    }

    @Event(value = R.id.lin_parent_user_collection, type = View.OnClickListener.class)
    private void onClickCollection(View view) {
        CollectionActivity.goUI(getContext());
    }

    @Event(value = R.id.lin_parent_user_order, type = View.OnClickListener.class)
    private void onClickOrder(View view) {
        startActivity(new Intent(getContext(), PersonOrderActivity.class));
    }

    @Event(value = R.id.lin_parent_user_address, type = View.OnClickListener.class)
    private void onClickAddress(View view) {
        // Opened with startActivity and CallBack false, so no result comes back here.
        startActivity(new Intent(getContext(), PersonAddressActivity.class).putExtra("CallBack", false));
    }

    //绑定事件
    @Event(value = R.id.lin_parent_user_about, type = View.OnClickListener.class)
    private void onClickAbout(View view) {
        WebActivity.goUI(getContext(), BaseApplication.About_Url);
    }

    //绑定事件
    @Event(value = R.id.lin_parent_user_feedback, type = View.OnClickListener.class)
    private void onClickFeedback(View view) {
        startActivity(new Intent(getContext(), PersonFeebackActivity.class));
    }

    //绑定事件
    @Event(value = R.id.lin_parent_user_help, type = View.OnClickListener.class)
    private void onClickHelp(View view) {
        // Teachers, parents and students each get their own help page; any other or unset type
        // makes the tap do nothing.
        if (mSharedPreferences.getString("_User_Type","").equals("teacher"))
            WebActivity.goUI(getContext(), "https://web.center.portal.example/index.php/Hb/Help/index/cid/5");
        else if (mSharedPreferences.getString("_User_Type","").equals("parents"))
            WebActivity.goUI(getContext(), "https://web.center.portal.example/index.php/Hb/Help/index/cid/6");
        else if (mSharedPreferences.getString("_User_Type","").equals("student"))
            WebActivity.goUI(getContext(), "https://web.center.portal.example/index.php/Hb/Help/index/cid/7");
    }

    //绑定事件
    @Event(value = R.id.lin_parent_user_setting, type = View.OnClickListener.class)
    private void onClickSetting(View view) {
        // Started through the host activity with request code 0, so the settings result reaches
        // the activity, not this fragment.
        getActivity().startActivityForResult(new Intent(getContext(), PersonSettingActivity.class), 0);
    }
}
