/*
 * Shows the parent contacts of one student, identified by the StudentId extra, in a
 * pull-to-refresh list. Opening the screen starts a refresh. Its listener posts
 * Teacher_Class.GetStudentReportParents and refills mPhoneList, the single list that the adapter
 * and the row click handler both index. A row click does one of three things: it opens a dial
 * confirmation, opens a delete confirmation that posts Teacher_Class.DisabledParent, or opens
 * UpdateStudentInfoActivity for editing. The bar's right button opens UpdateStudentInfoActivity
 * for adding. A successful delete, and any OK result for request code 0, both restart the refresh
 * so the list is reloaded from the server.
 */
package com.renrinex.parent.myclass;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.myclass.adapter.ParentsPhoneAdapter;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.DialogUtil;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_class_student_parent_phone_list)
public class ClassStudentParentPhoneListActivity extends BaseActivity {
    private String TAG = ClassStudentParentPhoneListActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.img_bar_right)
    private AppCompatImageView img_bar_right;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    @ViewInject(R.id.ryr_parent)
    private RecyclerView ryr_parent;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    /**
     * The same instance is handed to the adapter in ShowView. GetPhoneList clears and refills it
     * in place, and the click handler reads rows from it by adapter position, so it must not be
     * reassigned.
     */
    private ArrayList<JSONObject> mPhoneList = new ArrayList<>();
    private ParentsPhoneAdapter mParentsPhoneAdapter;
    /**
     * Set from the StudentId intent extra in ShowView. It is sent as student_number when loading
     * and passed on to UpdateStudentInfoActivity for both add and edit.
     */
    private String mStudentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Must come after ShowView, which installs the refresh listener. Starting the refresh
        // fires onRefresh and so makes the first GetPhoneList call.
        refresh.startRefresh();
    }

    //显示界面
    private void ShowView() {
        tv_bar_title.setText("家长信息");
        img_bar_right.setImageResource(R.mipmap.icon_bar_add);
        // getStringExtra returns null when the caller left out the extra, which replaces the empty
        // default.
        mStudentId = getIntent().getStringExtra("StudentId");
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745d5c);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);
        ryr_parent.setLayoutManager(new LinearLayoutManager(this));
        ryr_parent.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mParentsPhoneAdapter = new ParentsPhoneAdapter(mPhoneList, this);
        ryr_parent.setAdapter(mParentsPhoneAdapter);
        // Only the pull-down refresh gesture is used. With load-more disabled, the onLoadMore
        // branch below is not reached by the normal gesture, and either branch would reload the
        // whole list anyway.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                GetPhoneList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                GetPhoneList();
            }
        });
        mParentsPhoneAdapter.setOnItemClickListener(new ParentsPhoneAdapter.OnItemClickListener() {
            @Override
            public void onClick(int type, int position) {
                // position indexes mPhoneList directly, so it is only valid while the list matches
                // what the adapter shows.
                final JSONObject object = mPhoneList.get(position);
                // type comes from ParentsPhoneAdapter: 0 dials, 1 deletes and 2 edits. Any other
                // value does nothing.
                switch (type) {
                    case 0:
                        //拨打电话

                        try {
                            ShowPhone(object.getString("name"), object.getString("mobile_phone"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 1:
                        //删除
                        try {
                            // Deletion goes through a confirmation dialog first, and only the
                            // row's id field is needed to disable the parent.
                            dialogParentInfo(object.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        //修改
                        try {
                            // An empty sex string is sent as 2; otherwise the field is read as an
                            // int. For example, sex "" gives 2 and sex "1" gives 1. A
                            // JSONException, such as from a missing field, is printed and the
                            // screen is not opened.
                            UpdateStudentInfoActivity.GetIntent(ClassStudentParentPhoneListActivity.this,mStudentId,object.getString("id"),object.getString("mobile_phone"),object.getString("sex").equals("")?2:object.getInt("sex"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Builds a centred confirm dialog from dialog_warning. Cancel only closes it; confirm closes
     * it and then calls removePhone with the captured id.
     */
    private void dialogParentInfo(final String id) {
        View warningView = LayoutInflater.from(this).inflate(R.layout.dialog_warning,null);
        AppCompatTextView tv_warning = (AppCompatTextView) warningView.findViewById(R.id.tv_warning);
        tv_warning.setText("是否删除该家长联系方式");
        AppCompatTextView tv_cancel = (AppCompatTextView) warningView.findViewById(R.id.tv_cancel);
        AppCompatTextView tv_sure = (AppCompatTextView) warningView.findViewById(R.id.tv_sure);
        final Dialog mDialog = DialogUtil.getCenterDialog(this, warningView);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                removePhone(id);
            }
        });
        mDialog.show();
    }

    @Event(value = R.id.img_bar_left,type = View.OnClickListener.class)
    private void onClickBack(View view){
        onBackPressed();
    }

    //添加家长
    @Event(value = R.id.img_bar_right,type = View.OnClickListener.class)
    private void onClickRight(View view){
        // Adding reuses the edit screen, passing an empty parent id, an empty phone and sex 1.
        UpdateStudentInfoActivity.GetIntent(ClassStudentParentPhoneListActivity.this,mStudentId,"","",1);
    }

    //获取家长信息
    private void GetPhoneList(){
        // The reply is expected to hold info.user_info.parents_list. The list is cleared only
        // after parsing reaches that array, so a response missing any of those levels leaves the
        // old rows on screen.
        HashMap<String,String> params = new HashMap<>();
        params.put("service","Teacher_Class.GetStudentReportParents");
        params.put("student_number",mStudentId);
        NetUtils.post(getParent(),BaseApplication.Teacher_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject object = new JSONObject(obj.toString());
                    JSONObject info = object.getJSONObject("info");
                    JSONObject user_info = info.getJSONObject("user_info");
                    JSONArray parents_list = user_info.getJSONArray("parents_list");
                    mPhoneList.clear();
                    for (int i = 0;i<parents_list.length();i++){
                        mPhoneList.add(parents_list.getJSONObject(i));
                    }
                    // The empty state is set again on each load: 0 rows shows lin_nodata, and any
                    // rows hide it.
                    if (mPhoneList.size() == 0){
                        lin_nodata.setVisibility(View.VISIBLE);
                    }else {
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mParentsPhoneAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(x.app(),message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Closes both the refresh header and the load-more footer, ending the spinner that
                // startRefresh began whether the request succeeded or failed.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }
    /**
     * Posts Teacher_Class.DisabledParent with the given id as parents_id. On success the list is
     * refreshed so the removed parent disappears.
     */
    private void removePhone(String id){
        HashMap<String,String> params = new HashMap<>();
        params.put("service","Teacher_Class.DisabledParent");
        params.put("parents_id",id);
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject object = new JSONObject(obj.toString());
                    // The refresh runs only if the body parses as JSON. Otherwise the exception is
                    // printed and the list stays as it was.
                    refresh.startRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(x.app(),message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    //拨打电话
    private void ShowPhone(String task_title, final String mobile_phone){
        // Shows the name and number as "name:number" in a confirm dialog. OK opens the dialer with
        // a tel: URI, which fills in the number without placing the call.
        View phoneView = LayoutInflater.from(this).inflate(R.layout.dialog_phone,null);
        TextView tv_phone = (TextView) phoneView.findViewById(R.id.tv_phone);
        TextView tv_phone_cancel = (TextView) phoneView.findViewById(R.id.dialog_phone_cancel);
        TextView tv_phone_ok = (TextView) phoneView.findViewById(R.id.dialog_phone_ok);
        tv_phone.setText(task_title + ":" +mobile_phone);
        final Dialog dialog = DialogUtil.getCenterDialog(this,phoneView);
        tv_phone_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_phone_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + mobile_phone));
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Starts this screen for a result with request code 0, carrying the student id as the
     * StudentId extra.
     */
    public static void GetIntent(BaseActivity activity,String StudentId){
        Intent mIntent = new Intent(activity,ClassStudentParentPhoneListActivity.class);
        mIntent.putExtra("StudentId",StudentId);
        activity.startActivityForResult(mIntent,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with request code 0 and RESULT_OK starts a refresh, reloading the list from
        // the server.
        if (requestCode == 0 && resultCode == RESULT_OK){
            refresh.startRefresh();
        }
    }
}
