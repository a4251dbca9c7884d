/*
 * Shows the parent's account tab: a header with avatar, name and login name fetched from the
 * server, a sideways list of children read from the local xUtils database, and rows that open
 * other screens. onCreateView inflates the layout and lets xUtils inject the views and click
 * handlers. onViewCreated attaches the adapter (ShowView) before filling it (SetStudentList), and
 * onResume fetches the profile again each time. mStudentList is shared by reference with
 * UserKidsAdapter, so the fragment edits it in place and then notifies. A successful fetch caches
 * the profile JSON in mUserInfo for the info screen and stores the about-us URL in a static field
 * of BaseApplication.
 */
package com.renrinex.parent.parent.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.help.HelpMainActivity;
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

public class UserFragment extends BaseFragment {
    /**
     * Key under which newInstance stores the id in the arguments Bundle; onCreate reads it back
     * with the same key.
     */
    private static final String FRAGMENT_ID = "fragmentid";
    private String TAG = UserFragment.class.getName();
    @ViewInject(R.id.ryr_user_kids)
    private RecyclerView ryr_user_kids;
    @ViewInject(R.id.img_user_head)
    private SimpleDraweeView img_user_head;
    @ViewInject(R.id.tv_user_realname)
    private AppCompatTextView tv_user_realname;
    @ViewInject(R.id.tv_user_phone)
    private AppCompatTextView tv_user_phone;
    /**
     * Restored from the arguments in onCreate; stays null when the fragment was built with the
     * no-argument constructor.
     */
    private String mFragmentId;
    private UserKidsAdapter mUserKidsAdapter;
    /**
     * The same instance is handed to UserKidsAdapter in ShowView, so assigning a new list here
     * would leave the adapter showing the old one.
     */
    private ArrayList<Student> mStudentList = new ArrayList<>();
    /**
     * JSON text of personal_info from the last successful GetUserInfo; null until the first
     * success.
     */
    private String mUserInfo;

    public UserFragment() {
    }

    /**
     * Passing the id through setArguments rather than a field lets it survive when Android
     * recreates the fragment through the empty constructor.
     */
    public static UserFragment newInstance(String fragmentId) {
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        args.putString(FRAGMENT_ID, fragmentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed because a fragment made with the public constructor has no arguments Bundle.
        if (getArguments() != null)
            mFragmentId = getArguments().getString(FRAGMENT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // Injection fills the @ViewInject fields and binds the @Event methods; ShowView relies on
        // ryr_user_kids being set by this.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: SetStudentList returns early while mUserKidsAdapter is null, so ShowView
        // must run first.
        ShowView();
        SetStudentList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not once, so the header, mUserInfo and About_Url are reloaded
        // whenever the tab comes back to the foreground.
        GetUserInfo();
    }

    private void ShowView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ryr_user_kids.setLayoutManager(layoutManager);
        mUserKidsAdapter = new UserKidsAdapter(mStudentList, getContext());
        ryr_user_kids.setAdapter(mUserKidsAdapter);
        mUserKidsAdapter.setOnItemClickListener(new UserKidsAdapter.OnItemClickListener() {
            @Override
            public void onClick(String mStudentId) {
                // A null id opens UserFindActivity through the host activity with request code 1,
                // so the result reaches the activity's onActivityResult, not this fragment's.
                if (mStudentId != null)
                    startActivity(new Intent(getContext(), PersonKidsActivity.class)
                            .putExtra("StudentId", mStudentId));
                else
                    getActivity().startActivityForResult(new Intent(getContext(), UserFindActivity.class)
                            .putExtra("CallBack", true), 1);
            }
        });
    }

    /**
     * Rebuilds the child list from the database and the stored selection; public so callers
     * outside the fragment can refresh it. With 2 Student rows the list ends with 3 entries,
     * positions 0 and 1 being children and 2 the empty entry; with no rows it holds only the empty
     * entry.
     */
    public void SetStudentList() {
        // Calls made before onViewCreated do nothing.
        if (mUserKidsAdapter == null) return;

        // Empty string when no child has been selected yet; the adapter gets it to mark the
        // current child.
        String mStudentId = BaseSharedPreferences.getSharedPreferences(getContext())
                .getString("_Student_Id", "");
        mUserKidsAdapter.setStudentId(mStudentId);

        BaseApplication baseApplication = new BaseApplication();
        DbManager dbManager = x.getDb(baseApplication.mDaoConfig);
        try {
            {
                List<Student> mListPara = new ArrayList<>();
                // findAll runs only when the table has rows; otherwise mListPara stays the empty
                // list made above.
                if (dbManager.selector(Student.class).count() != 0) {
                    mListPara = dbManager.selector(Student.class).findAll();
                }
                // Clearing and refilling in place keeps the adapter's reference valid.
                mStudentList.clear();
                mStudentList.addAll(mListPara);
                // trailing empty entry acts as the "add child" item
                Student student = new Student();
                mStudentList.add(student);
                mUserKidsAdapter.notifyDataSetChanged();
                // Returns to the first child after each rebuild.
                ryr_user_kids.scrollToPosition(0);
            }
        } catch (DbException e) {
            // If count or findAll throws, clear is never reached, so the old list stays on screen
            // and the adapter is not notified.
            e.printStackTrace();
        }
    }

    /**
     * 信息管理，个人账户等
     */
    @Event(value = R.id.constraint_user_info, type = View.OnClickListener.class)
    private void onClickUpdate(View view) {
        // Passes null when GetUserInfo has not succeeded yet.
        startActivity(new Intent(getContext(), PersonInfoActivity.class).putExtra("UserInfo", mUserInfo));
    }

    /**
     * 孩子订单
     */
    @Event(value = R.id.constraint_user_order, type = View.OnClickListener.class)
    private void onClickOrder(View view) {
        startActivity(new Intent(getContext(), PersonOrderActivity.class));
    }

    /**
     * 收货地址
     */
    @Event(value = R.id.constraint_user_address, type = View.OnClickListener.class)
    private void onClickAddress(View view) {
        // CallBack is false here, whereas the add-child path in ShowView passes true to
        // UserFindActivity.
        startActivity(new Intent(getContext(), PersonAddressActivity.class).putExtra("CallBack", false));
    }

    /**
     * 关于我们
     */
    @Event(value = R.id.constraint_user_about, type = View.OnClickListener.class)
    private void onClickAbout(View view) {
        // About_Url is static and is set by GetUserInfo; before the first success it holds
        // whatever value BaseApplication starts with.
        startActivity(new Intent(getContext(), WebActivity.class).putExtra("Url", BaseApplication.About_Url));
    }

    /**
     * 意见回复
     */
    @Event(value = R.id.constraint_user_feeback, type = View.OnClickListener.class)
    private void onClickFeeback(View view) {
        startActivity(new Intent(getContext(), PersonFeebackActivity.class));
    }

    /**
     * 帮助中心
     */
    @Event(value = R.id.constraint_user_help, type = View.OnClickListener.class)
    private void onClickHelp(View view) {
        startActivity(new Intent(getContext(), HelpMainActivity.class));
    }

    /**
     * 通用设置
     */
    @Event(value = R.id.constraint_user_setting, type = View.OnClickListener.class)
    private void onClickSetting(View view) {
        // Started through the host activity with request code 0, so the result goes to the
        // activity's onActivityResult.
        getActivity().startActivityForResult(new Intent(getContext(), PersonSettingActivity.class), 0);
    }

    /**
     * Posts only the service name and relies on NetUtils for the rest of the request; the
     * callbacks fill the header views.
     */
    private void GetUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "User_PersonalCenter.GetCenterInfo");
        NetUtils.post(getActivity(), "http://api.center.example/Parentsapi/", params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    // Expects info.about_us_url and info.personal_info with avatar, name and
                    // login_name. A missing key throws and skips the remaining steps: without
                    // "name", for example, the avatar is updated but the name, phone and mUserInfo
                    // keep their old values.
                    JSONObject jsonObject = new JSONObject(data.toString()).getJSONObject("info");
                    BaseApplication.About_Url = jsonObject.getString("about_us_url");
                    JSONObject jsonUserInfo = jsonObject.getJSONObject("personal_info");
                    img_user_head.setImageURI(jsonUserInfo.getString("avatar"));
                    tv_user_realname.setText(jsonUserInfo.getString("name"));
                    tv_user_phone.setText(jsonUserInfo.getString("login_name"));
                    mUserInfo = jsonUserInfo.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String data) {
                // Shows the error text from NetUtils using the application context from x.app()
                // rather than the fragment's context.
                Toast.makeText(x.app(),
                        data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
            }
        });
    }

}
