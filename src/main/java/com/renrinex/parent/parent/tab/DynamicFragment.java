/*
 * Shows a paged list of reminder messages for the student whose id is stored in shared
 * preferences, under a header with that student's school logo and name read from the local Student
 * table. ShowView wires the refresh layout, list and click handling; pull-down and pull-up
 * gestures call GetDynamicList, which posts one page request and either replaces or extends
 * mDynamicList before redrawing the adapter. The page counter is shared by both gestures and by
 * the request callbacks, which correct or roll it back. Tapping an item opens an exam result, a
 * leave record or a web page, depending on its type and subtype.
 */
package com.renrinex.parent.parent.tab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.examination.ExaminationScoreActivity;
import com.renrinex.parent.leave.LeaveDetailsActivity;
import com.renrinex.parent.leave.LeaveListActivity;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.parent.tab.adapter.DynamicAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：动态页面
 */
public class DynamicFragment extends BaseFragment {

    // 传递的参数
    private static final String FRAGMENT_ID = "fragmentid";
    // Fragment的ID
    private String mFragmentId;
    // 打印日志的TAG值
    private String TAG = DynamicFragment.class.getName();
    // 实例化Fragment传递的参数
    public static DynamicFragment newInstance(String fragmentid) {
        // Puts the id into the fragment arguments, where onCreate reads it back; arguments are
        // kept when Android recreates the fragment.
        DynamicFragment fragment = new DynamicFragment();
        Bundle args = new Bundle();
        args.putString(DynamicFragment.FRAGMENT_ID, fragmentid);
        fragment.setArguments(args);
        return fragment;
    }
    // 自定义适配器
    private DynamicAdapter mDynamicAdapter;
    // 数据列表
    private ArrayList<JSONObject> mDynamicList = new ArrayList<>();
    // 动态列表
    @ViewInject(R.id.ryr_dynamic)
    private RecyclerView ryr_dynamic;
    // 刷新布局
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    // 空状态
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    // 加载页数
    private int page = 1;
    // 每页条数
    private int pageSize = 10;
    // 本地存储变量
    private SharedPreferences mSharedPreferences = null;
    // 学校logo
    @ViewInject(R.id.img_dynamic_school_logo)
    private SimpleDraweeView img_dynamic_school_logo;
    // 学校名字
    @ViewInject(R.id.tv_dynamic_school_name)
    private AppCompatTextView tv_dynamic_school_name;
    // Fragment生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mFragmentId stays null.
        if (getArguments() != null) {
            mFragmentId = getArguments().getString(FRAGMENT_ID);
        }
    }
    // 设置Fragment布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamic, container, false);
        // Fills the @ViewInject fields and binds the @Event click method; ShowView uses those
        // fields, so this must run before onViewCreated.
        x.view().inject(this, view);
        return view;
    }
    // Fragment布局创建成功
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No request is made here; the list stays empty until a refresh gesture, StartRefresh or
        // an outside call to GetDynamicList.
        ShowView();
    }
    // 页面显示UI
    private void ShowView() {
        // Assigned before mDynamicAdapter, so the adapter null check in GetDynamicList also means
        // the preferences are ready.
        mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
        // 下拉头部
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);
        // 上拉底部
        LoadingView bottomView = new LoadingView(getContext());
        refresh.setBottomView(bottomView);
        // 列表分割线与布局
        ryr_dynamic.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(getContext(), R.color.line_divider)));
        ryr_dynamic.setLayoutManager(new LinearLayoutManager(getContext()));
        // 动态适配器
        mDynamicAdapter = new DynamicAdapter(mDynamicList, getContext());
        ryr_dynamic.setAdapter(mDynamicAdapter);
        // 刷新事件
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-down restarts at page 1 and passes true, so the reply replaces the list
                // instead of being appended.
                page = 1;
                GetDynamicList(true);
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Pull-up advances the page before the request is sent; the failure handlers undo
                // this, so page 2 becomes 3 and falls back to 2 if the request fails.
                page = page + 1;
                GetDynamicList(false);
            }
        });
        // 列表点击
        mDynamicAdapter.setOnItemClickListener(new DynamicAdapter.OnItemClickListener() {
            @Override
            public void onClick(String type, String typeid, String subtype, String url) {
                // Only the "app" and "url" types do anything; "app" items are dispatched further
                // by subtype.
                if (type.equals("app")) {
                    Bundle mBundle = new Bundle();
                    if (subtype.equals("email")) {
                        // 邮件

                    } else if (subtype.equals("edunotice")) {
                        // 通知
                    } else if (subtype.equals("news")) {
                        // 新闻

                    } else if (subtype.equals("vote")) {
                        // 投票

                    } else if (subtype.equals("eduscore")) {
                        // 考试
                        mBundle.putString("ExamId", typeid);
                        // Only "eduscore" and "eduleave" start a screen, passing typeid as ExamId
                        // or LeaveId; every other listed subtype ends without any action.
                        startActivity(new Intent(getContext(), ExaminationScoreActivity.class).putExtras(mBundle));
                    } else if (subtype.equals("eduleave")) {
                        // 请假
                        mBundle.putString("LeaveId", typeid);
                        startActivity(new Intent(getContext(), LeaveDetailsActivity.class).putExtras(mBundle));
                    } else if (subtype.equals("edureward")) {
                        // 德育

                    } else if (subtype.equals("eduhomework")) {
                        // 作业
                    } else if (subtype.equals("edusurvey")) {
                        // 问卷

                    } else if (subtype.equals("eduxjszask")) {

                    } else if (subtype.equals("attendance")) {
                        // 考勤

                    } else if (subtype.equals("mind_evaluating")) {
                        // 心理评估

                    } else if (subtype.equals("recorded_broadcast")) {
                        // 录播点播

                    } else if (subtype.equals("school_exit")) {

                    }
                } else if (type.equals("url")) {
                    // The item's url goes to WebActivity as the "Url" extra.
                    startActivity(new Intent(getContext(), WebActivity.class).putExtra("Url", url));
                }
            }
        });
    }
    // 点击请假
    @Event(value = R.id.img_dynamic_leave, type = View.OnClickListener.class)
    private void onClickDynamicLeave(View view) {
        // Bound to the leave icon by the @Event annotation when x.view().inject runs.
        startActivity(new Intent(getContext(), LeaveListActivity.class));
    }
    // 初始化刷新
    public void StartRefresh() {
        // Returns without effect until the views have been injected.
        if (refresh == null) { return; }
        refresh.startRefresh();
    }
    // 加载动态列表
    public void GetDynamicList(boolean isRefresh) {
        // Null until ShowView has run, so calls made before the view exists are ignored.
        if (mDynamicAdapter == null) { return; }
        // Redraws the header on each load so that it follows the student id currently stored.
        SetTitle();
        String student_id = mSharedPreferences.getString("_Student_Id", "");
        // With no student stored, both indicators are closed so that neither spinner stays open,
        // and no request is sent.
        if (student_id.equals("")) {
            refresh.finishRefreshing();
            refresh.finishLoadmore();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Remind_Index.GetMessage");
        map.put("student_number", student_id);
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(pageSize));
        // Keeps the page number as it was when this request was sent, so the failure handlers can
        // roll back to the page before it.
        final int requestPage = page;
        NetUtils.post(getActivity(), BaseApplication.Parent_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject mJsonObject = new JSONObject(response.toString());
                    JSONObject infoJsonObject = mJsonObject.getJSONObject("info");
                    JSONObject remindJsonObject = infoJsonObject.getJSONObject("remind_list");
                    JSONArray itemsJsonArray = remindJsonObject.getJSONArray("items");

                    // The server's page number replaces the local one; load-more stays on while it
                    // is below page_count, so page 2 of 5 enables it and page 5 of 5 disables it.
                    page = remindJsonObject.getInt("page");
                    if (page < remindJsonObject.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }
                    // A refresh scrolls to the top and clears the old items before the new ones
                    // are added; a load-more only appends.
                    if (isRefresh) {
                        ryr_dynamic.scrollToPosition(0);
                        mDynamicList.clear();
                    }

                    for (int i = 0; i < itemsJsonArray.length(); i++) {
                        mDynamicList.add(itemsJsonArray.getJSONObject(i));
                    }
                    // Checked after merging, so an empty later page still shows the items loaded
                    // earlier rather than the empty view.
                    if (mDynamicList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mDynamicAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // After a parse failure on load-more, the page returns to its value before the
                    // request, so the next pull-up asks for the same page again; a refresh keeps
                    // page 1.
                    if (!isRefresh) { page = requestPage - 1; }
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String errorMessage) {
                // 提示
                Toast.makeText(x.app(), errorMessage, Toast.LENGTH_SHORT).show();
                // A network error shows the message and rolls the page back in the same way as a
                // parse failure.
                if (!isRefresh) { page = requestPage - 1; }

            }
            @Override
            public void onFinish() {
                // 关闭刷新
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                // 重新加载
                mDynamicAdapter.notifyDataSetChanged();
            }
        });
    }
    // 设置学校logo和名字
    private void SetTitle() {
        // Scans every stored Student row and stops at the first one whose id matches; if there is
        // no match or a DbException occurs, the header keeps its previous logo and name.
        String student_id = mSharedPreferences.getString("_Student_Id", "");
        if (student_id.equals("")) { return; }
        DbManager db = x.getDb(new BaseApplication().mDaoConfig);
        try {
            // 查询学生数据
            if (db.selector(Student.class).count() != 0) {
                List<Student> studentList = db.selector(Student.class).findAll();
                for (int j = 0; j < studentList.size(); j++) {
                    Student studentModel = studentList.get(j);
                    if (studentModel.getStudent_Id().equals(student_id)) {
                        img_dynamic_school_logo.setImageURI(studentModel.getSchool_Logo());
                        tv_dynamic_school_name.setText(studentModel.getSchool_Name());
                        break;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
