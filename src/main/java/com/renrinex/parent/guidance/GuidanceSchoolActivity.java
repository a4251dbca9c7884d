/*
 * Shows a school's cover, introduction and course list in a two-column grid and opens a course's
 * detail screen on tap. onCreate sets up the views and then calls startRefresh, which runs the
 * same onRefresh path as a pull-down: GetSchoolDetails posts the school id and AnalysisData
 * rebuilds mGuidanceSchoolList with three full-width rows followed by one half-width row per
 * course. The list is shared by the parser, the adapter, the span lookup and the click handler, so
 * rows must stay in that order and the adapter must be notified after each rebuild.
 */
package com.renrinex.parent.guidance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.guidance.adapter.GuidanceSchoolAdapter;
import com.renrinex.parent.guidance.holder.GuidanceSchoolHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 学校商品详情
 */

@ContentView(R.layout.activity_guidance_school)
public class GuidanceSchoolActivity extends BaseActivity {

    private String TAG = GuidanceSchoolActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;//标题
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;//上下拉刷新控件
    @ViewInject(R.id.rcyc_guidance_school)
    private RecyclerView rcyc_guidance_school;//列表

    private GuidanceSchoolAdapter mGuidanceSchoolAdapter;//列表适配器
    /**
     * Passed to the adapter's constructor; AnalysisData clears and refills this same instance and
     * then notifies the adapter, rather than assigning a new list.
     */
    private List<GuidanceSchoolHolder> mGuidanceSchoolList = new ArrayList<GuidanceSchoolHolder>();//列表视图数据条目

    /**
     * From the "SchoolId" extra; getStringExtra gives null if the launcher put none, and that
     * value is sent as school_identity.
     */
    private String mSchoolId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Only pull-down refresh is used; onLoadMore below does nothing beyond the base call.
        refresh.setEnableLoadmore(false);//是否启用上拉加载功能
        // Must come after ShowView, which registers the refresh listener that this call triggers
        // to fetch the initial data.
        refresh.startRefresh();//主动进入页面刷新
    }

    /**
     * 显示数据
     */
    private void ShowView() {

        //初始化数据
        mSchoolId = getIntent().getStringExtra("SchoolId");

        //初始化头部下拉控件
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        //初始化底部上拉控件
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        //设置列表控件
        final int spanCount = 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {//类型不大于2的条目（0，1，2）占2份 课程占1份
                // Called by the grid per position: types 0 to 2 return 2 and type 3 returns 2 / 2
                // = 1, so a list typed [0, 1, 2, 3, 3, 3] lays out as three full rows, a pair of
                // courses, then one course alone.
                return mGuidanceSchoolAdapter.getItemViewType(position) > 2 ? spanCount / 2 : spanCount;
            }
        });
        rcyc_guidance_school.setLayoutManager(gridLayoutManager);
        mGuidanceSchoolAdapter = new GuidanceSchoolAdapter(mGuidanceSchoolList,this);
        rcyc_guidance_school.setAdapter(mGuidanceSchoolAdapter);

        //上下拉刷新
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Each pull re-fetches the whole school; the refresh indicator is stopped in
                // onFinished.
                GetSchoolDetails();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }
        });

        //列表条目点击事件
        mGuidanceSchoolAdapter.setOnItemClickListener(new GuidanceSchoolAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {

                // position is used directly as an index into mGuidanceSchoolList, so adapter
                // positions and list indexes must stay one-to-one.
                GuidanceSchoolHolder mGuidanceSchoolHolder = mGuidanceSchoolList.get(position);

                // Types 0 to 2 ignore taps; only course rows (type 3) open a detail screen.
                switch (mGuidanceSchoolHolder.getGuidanceSchoolType()){
                    case 0://学校简介图
                        break;
                    case 1://学校简介
                        break;
                    case 2://教程标题
                        break;
                    case 3://课程标题
                        // These keys must match the ones GuidanceCourseActivity reads in ShowView;
                        // the three section titles are fixed here and SchoolTitle copies whatever
                        // the bar shows, which is the school name once a load has succeeded.
                        Bundle mBundle = new Bundle();
                        mBundle.putString("SchoolTitle",tv_bar_title.getText().toString());
                        mBundle.putString("CourseId",mGuidanceSchoolHolder.getGuidanceId());
                        mBundle.putString("CourseGrade",mGuidanceSchoolHolder.getGuidanceGrade());
                        mBundle.putString("CourseSubject",mGuidanceSchoolHolder.getGuidanceSubject());
                        mBundle.putString("CourseTeacher",mGuidanceSchoolHolder.getGuidanceTeacher());
                        mBundle.putString("CourseLevel",mGuidanceSchoolHolder.getGuidanceLevel());
                        mBundle.putString("CourseIntroduceTitle","课程介绍");
                        mBundle.putString("CourseIntroduceInfo",mGuidanceSchoolHolder.getSubjectInfo());
                        mBundle.putString("CourseStudentBecomeTitle","适合学生");
                        mBundle.putString("CourseStudentBecomeInfo",mGuidanceSchoolHolder.getStudentBecome());
                        mBundle.putString("CourseTeacherTitle","老师介绍");
                        mBundle.putString("CourseTeacherInfo",mGuidanceSchoolHolder.getTeacherInfo());
                        startActivity(new Intent(GuidanceSchoolActivity.this,
                                GuidanceCourseActivity.class).putExtras(mBundle));
                        break;
                }

            }
        });

    }

    /**
     * 点击返回
     */
    @Event(type = View.OnClickListener.class,
            value = R.id.rl_bac)
    private void onClickBack(View view){onBackPressed();}

    /**
     * 获取学校、课程简介
     */
    private void GetSchoolDetails(){

        // Asks for the school's info and course items by school_identity; the reply is handled by
        // AnalysisData in the callback.
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this,
                "http://api.example/Client");
        mRequestParams.addQueryStringParameter("service",
                "Guidance_School.GetSchoolInfo");
        mRequestParams.addQueryStringParameter("school_identity",
                mSchoolId);
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                Log.d(TAG,result.toString());
                AnalysisData(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a toast; the list keeps whatever it held before, and onFinished still stops
                // the refresh animation.
                Toast.makeText(GuidanceSchoolActivity.this, "网络请求失败",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {}

            @Override
            public void onFinished() {
                // Called for every outcome so the header spinner stops even when the request
                // fails. Cancels are otherwise silent.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }

            /**
             * 解析数据
             * @param result
             */
            private void AnalysisData(JSONObject result){

                try {
                    // ret 200 with data.code 0 rebuilds the list; code 1 or any other code leaves
                    // the list untouched, and any ret other than 200 toasts the server's top-level
                    // msg.
                    switch (result.getInt("ret")){
                        case 200://请求成功
                            JSONObject mJsonData = result.getJSONObject("data");

                            switch (mJsonData.getInt("code")){
                                case 0://获取成功

                                    // Clearing before the JSON is read means a JSONException later
                                    // leaves the list partly rebuilt; the catch block notifies the
                                    // adapter so the grid matches that state.
                                    mGuidanceSchoolList.clear();

                                    JSONObject mJsonInfo = mJsonData.getJSONObject("info");

                                    JSONObject mJsonSchoolInfo = mJsonInfo.getJSONObject("schoolInfo");

                                    // The bar title becomes the school name, which a course tap
                                    // later passes on as SchoolTitle.
                                    tv_bar_title.setText(mJsonSchoolInfo.getString("name"));

                                    mGuidanceSchoolList.clear();

                                    //图片
                                    GuidanceSchoolHolder mGuidanceSchoolHolderShow = new GuidanceSchoolHolder();
                                    // Row order is fixed: index 0 cover image, 1 school
                                    // introduction, 2 section title, courses from index 3; the
                                    // span lookup and click handler both rely on these types.
                                    mGuidanceSchoolHolderShow.setGuidanceSchoolType(0);
                                    mGuidanceSchoolHolderShow.setGuidanceShow(mJsonSchoolInfo.getString("cover"));
                                    mGuidanceSchoolList.add(mGuidanceSchoolHolderShow);

                                    //学校信息
                                    GuidanceSchoolHolder mGuidanceSchoolHolderInfo = new GuidanceSchoolHolder();
                                    mGuidanceSchoolHolderInfo.setGuidanceSchoolType(1);
                                    mGuidanceSchoolHolderInfo.setGuidanceTitle("学校简介");
                                    mGuidanceSchoolHolderInfo.setGuidanceDescribe(mJsonSchoolInfo.getString("info"));
                                    mGuidanceSchoolList.add(mGuidanceSchoolHolderInfo);

                                    //各科教程
                                    GuidanceSchoolHolder mGuidanceSchoolHolderTitle = new GuidanceSchoolHolder();
                                    mGuidanceSchoolHolderTitle.setGuidanceSchoolType(2);
                                    mGuidanceSchoolHolderTitle.setGuidanceTitle("各科教程");
                                    mGuidanceSchoolList.add(mGuidanceSchoolHolderTitle);

                                    //课程
                                    JSONArray mJsonArray = mJsonInfo.getJSONArray("items");
                                    for (int i=0;i<mJsonArray.length();i++){
                                        JSONObject mJsonCourse = mJsonArray.getJSONObject(i);
                                        GuidanceSchoolHolder mGuidanceSchoolHolder = new GuidanceSchoolHolder();
                                        mGuidanceSchoolHolder.setGuidanceSchoolType(3);
                                        // Keys are read as the server sends them; getString throws
                                        // on any absent key, which ends the loop and skips the
                                        // notify below, leaving the catch block to refresh the
                                        // grid.
                                        mGuidanceSchoolHolder.setGuidanceId(mJsonCourse.getString("identity"));
                                        mGuidanceSchoolHolder.setGuidanceGrade(mJsonCourse.getString("grede_name"));
                                        mGuidanceSchoolHolder.setGuidanceLevel(mJsonCourse.getString("level_name"));
                                        mGuidanceSchoolHolder.setGuidanceSubject(mJsonCourse.getString("subject_name"));
                                        mGuidanceSchoolHolder.setGuidanceTeacher(mJsonCourse.getString("teacher_name"));
                                        mGuidanceSchoolHolder.setSubjectInfo(mJsonCourse.getString("subject_info"));
                                        mGuidanceSchoolHolder.setStudentBecome(mJsonCourse.getString("suited_students"));
                                        mGuidanceSchoolHolder.setTeacherInfo(mJsonCourse.getString("teacher_info"));
                                        mGuidanceSchoolList.add(mGuidanceSchoolHolder);
                                    }

                                    // One notification after the whole rebuild, so the grid
                                    // redraws once with the new rows.
                                    mGuidanceSchoolAdapter.notifyDataSetChanged();//刷新数据

                                    break;
                                // Server reported failure: no toast and the previous rows stay.
                                case 1://获取失败
                                    break;
                            }
                            break;
                        default:
                            Toast.makeText(GuidanceSchoolActivity.this, result.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Keeps the grid in step with the partly rebuilt list, since the adapter was
                    // not notified on the failed path.
                    mGuidanceSchoolAdapter.notifyDataSetChanged();//刷新数据
                }

            }

        });
    }

}
