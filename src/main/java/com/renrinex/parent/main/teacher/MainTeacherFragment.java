/*
 * Builds the teacher home screen as one vertical list whose rows are filled from a server response
 * each time the fragment resumes. onCreateView inflates and injects the views, onViewCreated sets
 * up the adapter, and onResume posts the request; AnalysisData then clears and refills
 * mMainTeacherList and tells the adapter to redraw. Each row is a MainTeacherHolder tagged with a
 * type number from 0 to 7, and the list order follows the order rows are appended. A row click
 * reports a URL, which opens in HorizontalWebActivity. A 401 reply logs the user out.
 */
package com.renrinex.parent.main.teacher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.CommonSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.db.User;
import com.renrinex.parent.login.UserLoginActivity;
import com.renrinex.parent.main.teacher.adapter.MainTeacherAdapter;
import com.renrinex.parent.main.teacher.holder.MainTeacherHolder;
import com.renrinex.parent.product.ProductDetailsActivity;
import com.renrinex.parent.webview.HorizontalWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 老师首页
 */
public class MainTeacherFragment extends BaseFragment {
    /**
     * Log tag used to dump each raw response.
     */
    private String TAG = MainTeacherFragment.class.getName();
    /**
     * Filled by x.view().inject in onCreateView, so it is null before that call.
     */
    @ViewInject(R.id.rcyc_main)
    private RecyclerView rcyc_main;

    /**
     * The list object handed to the adapter in initView; AnalysisData clears and refills this same
     * object rather than replacing it.
     */
    private List<MainTeacherHolder> mMainTeacherList = new ArrayList<>();
    private MainTeacherAdapter mMainTeacherAdapter;

    /**
     * Takes no arguments, so the fragment carries no Bundle state.
     */
    public static MainTeacherFragment newInstance() {
        MainTeacherFragment fragment = new MainTeacherFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Binds the @ViewInject fields against the inflated view; initView reads rcyc_main and
        // needs this to have run first.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onResume in the fragment lifecycle, so mMainTeacherAdapter exists by the
        // time the first response calls notifyDataSetChanged.
        initView();
    }

    private void initView() {
        rcyc_main.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the fragment's list, so later clear/add calls here are what it shows
        // after notifyDataSetChanged.
        mMainTeacherAdapter = new MainTeacherAdapter(mMainTeacherList, getContext(), getFragmentManager());
        rcyc_main.setAdapter(mMainTeacherAdapter);
        mMainTeacherAdapter.setOnItemClickListener(new MainTeacherAdapter.OnItemClickListener() {
            @Override
            public void onClick(String mUrl) {
                // Every clickable row reports only a URL, passed on under the "Url" extra key.
                startActivity(new Intent(getContext(), HorizontalWebActivity.class).putExtra("Url", mUrl));
            }
        });
    }

    /**
     * 获取详情
     */
    private void GetMainDetails() {
        // The "service" query parameter selects which teacher call the server runs; the reply is
        // parsed as JSON by the CommonCallback type.
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(getContext(), "http://appapi.school-app.example/Teacher");
        mRequestParams.addQueryStringParameter("service",
                "Index_Index.GetIndexInfo");
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The reply can arrive after the fragment is detached, when getContext would be
                // null; parsing is skipped then.
                if (!isAdded()) {
                    return;
                }
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            // Only ret 200 with data.code 0 rebuilds the list, and ret 401 logs out; any other ret
            // or a non-zero code leaves the previous rows on screen. Example: a non-empty
            // remind_list, 2 homework items and 3 classes today give 14 rows: name, class,
            // reminder, header, 2 homework, divider, header, courses, divider, header, 3 schedule.
            private void AnalysisData(JSONObject result) {
                try {
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                //清空数据
                                mMainTeacherList.clear();
                                JSONObject mJsonInfo = mJsonData.getJSONObject("info");
                                // One divider holder (type 7) is created here and appended twice
                                // below, so the same object sits at two positions.
                                MainTeacherHolder mMainDividerHolder = new MainTeacherHolder();
                                mMainDividerHolder.setMainType(7);
                                //老师姓名
                                JSONObject mJsonTeacherInfo = mJsonInfo.getJSONObject("teacher");
                                MainTeacherHolder mMainTeacherNameHolder = new MainTeacherHolder();
                                mMainTeacherNameHolder.setMainType(0);
                                mMainTeacherNameHolder.setTeacherName(mJsonTeacherInfo.getString("re_name"));
                                // Row type 0 holds only the teacher's name.
                                mMainTeacherList.add(mMainTeacherNameHolder);
                                //老师班级
                                MainTeacherHolder mMainTeacherClassHolder = new MainTeacherHolder();
                                mMainTeacherClassHolder.setMainType(1);
                                mMainTeacherClassHolder.setUrl(mJsonInfo.getString("class_list_moreurl"));
                                // The whole class_list array is kept on one type-1 row rather than
                                // split into rows.
                                JSONArray mJsonArrayTeacherClass = mJsonInfo.getJSONArray("class_list");
                                mMainTeacherClassHolder.setTeacherClass(mJsonArrayTeacherClass);
                                mMainTeacherList.add(mMainTeacherClassHolder);
                                //提醒列表
                                MainTeacherHolder mMainTeacherNoticeHolder = new MainTeacherHolder();
                                mMainTeacherNoticeHolder.setMainType(2);
                                JSONArray mJsonArrayNoticeClass = mJsonInfo.getJSONArray("remind_list");
                                // Only the first reminder is shown; an empty remind_list adds no
                                // type-2 row at all, so every later row moves up one position.
                                if (mJsonArrayNoticeClass.length() != 0) {
                                    mMainTeacherNoticeHolder.setNoticeTitle(mJsonArrayNoticeClass.getJSONObject(0).getString("title"));
                                    mMainTeacherNoticeHolder.setNoticeTime(mJsonArrayNoticeClass.getJSONObject(0).getString("setup_time"));
                                    mMainTeacherNoticeHolder.setUrl(mJsonInfo.getString("remind_list_moreurl"));
                                    mMainTeacherList.add(mMainTeacherNoticeHolder);
                                }
                                //作业标题
                                MainTeacherHolder mMainTaskTitleHolder = new MainTeacherHolder();
                                // Type 3 is reused for all three section headers, which differ
                                // only in title text and the more-URL they carry.
                                mMainTaskTitleHolder.setMainType(3);
                                mMainTaskTitleHolder.setTitle("作业");
                                mMainTaskTitleHolder.setUrl(mJsonInfo.getString("homework_list_moreurl"));
                                mMainTeacherList.add(mMainTaskTitleHolder);
                                //作业
                                JSONArray mJsonArrayTask = mJsonInfo.getJSONArray("homework_list");
                                // One type-4 row per homework entry, each with its own open_url;
                                // an empty array leaves the header directly followed by the
                                // divider.
                                for (int i = 0; i < mJsonArrayTask.length(); i++) {
                                    MainTeacherHolder mMainTaskHolder = new MainTeacherHolder();
                                    mMainTaskHolder.setMainType(4);
                                    mMainTaskHolder.setTaskColor(mJsonArrayTask.getJSONObject(i).getString("status_colour"));
                                    mMainTaskHolder.setTaskStautsTitle(mJsonArrayTask.getJSONObject(i).getString("status_name"));
                                    mMainTaskHolder.setTaskStatus(mJsonArrayTask.getJSONObject(i).getString("status"));
                                    mMainTaskHolder.setTaskTitle(mJsonArrayTask.getJSONObject(i).getString("name"));
                                    mMainTaskHolder.setUrl(mJsonArrayTask.getJSONObject(i).getString("open_url"));
                                    mMainTeacherList.add(mMainTaskHolder);
                                }
                                //分割线
                                mMainTeacherList.add(mMainDividerHolder);
                                //最近课程标题
                                MainTeacherHolder mMainCourseTitleHolder = new MainTeacherHolder();
                                mMainCourseTitleHolder.setMainType(3);
                                mMainCourseTitleHolder.setTitle("最近课程");
                                mMainCourseTitleHolder.setUrl(mJsonInfo.getString("curriculum_list_moreurl"));
                                mMainTeacherList.add(mMainCourseTitleHolder);
                                //最近课程
                                MainTeacherHolder mMainTeacherCourseHolder = new MainTeacherHolder();
                                mMainTeacherCourseHolder.setMainType(5);
                                JSONArray mJsonArrayTeacherCourse = mJsonInfo.getJSONArray("curriculum_list");
                                // Like the class row, the course list stays a single type-5 row
                                // holding the full array.
                                mMainTeacherCourseHolder.setTeacherCourse(mJsonArrayTeacherCourse);
                                mMainTeacherList.add(mMainTeacherCourseHolder);
                                //分割线
                                mMainTeacherList.add(mMainDividerHolder);
                                //课表标题
                                MainTeacherHolder mMainScheduleTitleHolder = new MainTeacherHolder();
                                mMainScheduleTitleHolder.setMainType(3);
                                mMainScheduleTitleHolder.setTitle("今日课表");
                                mMainScheduleTitleHolder.setUrl(mJsonInfo.getString("timetables_list_moreurl"));
                                mMainTeacherList.add(mMainScheduleTitleHolder);
                                //今日课表
                                JSONArray mJsonArraySchedule = mJsonInfo.getJSONObject("timetables_list").getJSONArray("today_list");
                                for (int i = 0; i < mJsonArraySchedule.length(); i++) {
                                    MainTeacherHolder mMainScheduleHolder = new MainTeacherHolder();
                                    mMainScheduleHolder.setMainType(6);
                                    // Joins the two times with a hyphen, e.g. start_time "08:00"
                                    // and end_time "08:45" give "08:00-08:45".
                                    mMainScheduleHolder.setScheduleTime(mJsonArraySchedule.getJSONObject(i).getString("start_time")
                                            + "-" + mJsonArraySchedule.getJSONObject(i).getString("end_time"));
                                    mMainScheduleHolder.setScheduleSubject(mJsonArraySchedule.getJSONObject(i).getString("subject_name"));
                                    mMainScheduleHolder.setScheduleClass(mJsonArraySchedule.getJSONObject(i).getString("class_name"));
                                    mMainTeacherList.add(mMainScheduleHolder);
                                }
                                //刷新
                                mMainTeacherAdapter.notifyDataSetChanged();
                            }
                            // Without this break the 200 case would fall through into the logout
                            // steps.
                            break;
                        case 401:
                            // The server's msg is shown before the stored preferences are wiped
                            // and the User rows are deleted from the local database.
                            Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                            SharedPreferences mSharedPreferences = CommonSharedPreferences.getSharedPreferences(getContext());
                            mSharedPreferences.edit().clear().commit();
                            BaseApplication mApplication = new BaseApplication();
                            DbManager dbm = x.getDb(mApplication.mDaoConfig);
                            try {
                                dbm.delete(User.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            } finally {
                                // In finally, so the host activity closes and the login screen
                                // opens even when deleting the User rows throws.
                                getActivity().finish();
                                startActivity(new Intent(getContext(), UserLoginActivity.class));
                            }
                            break;
                    }
                } catch (JSONException e) {
                    // A missing key or wrong type stops parsing here; rows appended before the
                    // failure remain in the list and the rest are skipped.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 对话购买
     *
     * @param mProductId
     */
    private void DialogBuy(final String mProductId, String mProductMessage) {
        if (!getActivity().isFinishing()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            final Window mWindow = alertDialog.getWindow();
            mWindow.setBackgroundDrawableResource(android.R.color.transparent);
            mWindow.setContentView(R.layout.dialog_buy_pad);
            mWindow.setGravity(Gravity.CENTER);
            mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            TextView tv_product_message = (TextView) mWindow.findViewById(R.id.tv_product_message);
            tv_product_message.setText(mProductMessage);
            tv_product_message.setText(mProductMessage);
            TextView tv_pad_cancel = (TextView) mWindow.findViewById(R.id.tv_pad_cancel);
            tv_pad_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            TextView tv_pad_buy = (TextView) mWindow.findViewById(R.id.tv_pad_buy);
            tv_pad_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    startActivity(new Intent(getContext(), ProductDetailsActivity.class).putExtra("ProductId", mProductId));
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is posted on every resume, so the list is rebuilt after returning from any
        // screen opened from a row.
        GetMainDetails();
    }
}
