/*
 * Builds a teacher's home screen from one server call and routes taps on its tiles to other
 * screens. After the view is injected, showUI fills the header from stored preferences and wires
 * five lists. The pull-to-refresh listener then calls getAppUI, which refills each list and hides
 * any section the response omits. The unread badges are loaded separately by getMessageUnread on
 * every resume. Taps end in clickApp, which uses app_type and app_config to pick an activity or
 * web page, and falls back to clearLogin when no domain is stored.
 */
package com.renrinex.parent.teacher.tag;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.ActivityStack;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.check.ClassesActivity;
import com.renrinex.parent.clock.ClockTodayUI;
import com.renrinex.parent.clock.approval.ClockApprovalListUI;
import com.renrinex.parent.cook.CookListUI;
import com.renrinex.parent.czone.CzoneMainActivity;
import com.renrinex.parent.dormitory.DormitoryListActivity;
import com.renrinex.parent.email.EmailListActivity;
import com.renrinex.parent.examination.room.ExamListActivity;
import com.renrinex.parent.file.FileListActivity;
import com.renrinex.parent.grade.GradeListUI;
import com.renrinex.parent.holiday.HolidayListActivity;
import com.renrinex.parent.leave.LeaveRecordListActivity;
import com.renrinex.parent.leave.LeaveTeacherUI;
import com.renrinex.parent.login.LoginMainActivity;
import com.renrinex.parent.meeting.MeetingAdministrationListUI;
import com.renrinex.parent.meeting.MeetingMineListUI;
import com.renrinex.parent.myclass.MyClassActivity;
import com.renrinex.parent.myclass.StudentWorkActivity;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.news.NewsSchoolListActivity;
import com.renrinex.parent.notice.ApproveNoticeActivity;
import com.renrinex.parent.notice.SchoolNoticeActivity;
import com.renrinex.parent.notice.TeacherEventListUI;
import com.renrinex.parent.notice.TeacherNoticeListUI;
import com.renrinex.parent.produce.ProduceAddUI;
import com.renrinex.parent.quality.QualityClickActivity;
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity;
import com.renrinex.parent.repair.RepairRecordActivity;
import com.renrinex.parent.schedule.ScheduleActivity;
import com.renrinex.parent.security.SecurityListActivity;
import com.renrinex.parent.sms.SmsListActivity;
import com.renrinex.parent.student.development.DevelopmentMainActivity;
import com.renrinex.parent.teacher.adapter.TeacherFunctionCustomizationAdapter;
import com.renrinex.parent.teacher.adapter.TeacherMainCommonAdapter;
import com.renrinex.parent.teacher.adapter.TeacherMainNewsAdapter;
import com.renrinex.parent.teacher.adapter.TeacherTimetableAdapter;
import com.renrinex.parent.teacher.holder.AppInfo;
import com.renrinex.parent.tel.TelDiretoryActivity;
import com.renrinex.parent.utils.UserUtils;
import com.renrinex.parent.video.VideoTeacherListActivity;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.visit.VisitListActivity;
import com.renrinex.parent.vote.StudentVoteListActivity;
import com.renrinex.parent.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 老师端应用中心界面
 */
public class TeacherMainFragment extends BaseFragment {

    /**
     * Fields marked with ViewInject stay null until x.view().inject runs in onCreateView, so
     * nothing may touch them before then.
     */
    @ViewInject(R.id.img_teacher_school_logo)
    private SimpleDraweeView img_teacher_school_logo;

    @ViewInject(R.id.tv_teacher_school_name)
    private AppCompatTextView tv_teacher_school_name;

    @ViewInject(R.id.tv_teacher_name)
    private AppCompatTextView tv_teacher_name;

    /**
     * Badge on the event entry, filled from load_num by getMessageUnread and hidden when the count
     * is "0".
     */
    @ViewInject(R.id.tv_event_unread)
    private AppCompatTextView tv_event_unread;

    /**
     * Badge on the message entry, filled from unread_num and hidden when the count is "0".
     */
    @ViewInject(R.id.tv_message_unread)
    private AppCompatTextView tv_message_unread;

    /**
     * Each lin_app_* container wraps one section and is set VISIBLE or GONE in getAppUI, depending
     * on whether the response carries that section's key.
     */
    @ViewInject(R.id.lin_app_system)
    private LinearLayoutCompat lin_app_system;

    @ViewInject(R.id.ryr_app_system)
    private RecyclerView ryr_app_system;

    @ViewInject(R.id.lin_app_common)
    private LinearLayoutCompat lin_app_common;

    @ViewInject(R.id.ryr_app_common)
    private RecyclerView ryr_app_common;

    @ViewInject(R.id.lin_app_news)
    private LinearLayoutCompat lin_app_news;

    @ViewInject(R.id.ryr_app_news)
    private RecyclerView ryr_app_news;

    @ViewInject(R.id.lin_app_customization)
    private LinearLayoutCompat lin_app_customization;

    @ViewInject(R.id.ryr_app_customization)
    private RecyclerView ryr_app_customization;

    @ViewInject(R.id.lin_app_timetable)
    private LinearLayoutCompat lin_app_timetable;

    @ViewInject(R.id.ryr_timetable)
    private RecyclerView ryr_timetable;

    /**
     * Pull-to-refresh wrapper. Its listener is set in showUI, and finishRefreshing is called from
     * getAppUI's onFinish.
     */
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    private ArrayList<AppInfo> mAppSystemList;//我的应用
    private ArrayList<AppInfo> mAppSystemShowList;//显示的我的应用
    private TeacherFunctionCustomizationAdapter mAppSystemAdapter;//我的应用列表适配器

    private ArrayList<JSONObject> mAppCommonList;//推荐应用
    private TeacherMainCommonAdapter mAppCommonAdapter;//推荐应用列表适配器

    private ArrayList<JSONObject> mAppNewsList;//通知新闻
    private TeacherMainNewsAdapter mAppNewsAdapter;//通知新闻列表适配器

    private ArrayList<AppInfo> mAppCustomizationList;//应用定制
    private TeacherFunctionCustomizationAdapter mAppCustomizationAdapter;//应用定制列表适配器

    private ArrayList<JSONObject> mTimeTableList;//课表
    private TeacherTimetableAdapter mTeacherTimetableAdapter;//课表列表适配器

    /**
     * Read by showSystemApp before it flips. false makes the next call show at most 11 apps, true
     * makes it show all of them.
     */
    private boolean isShowSystemApp;//是否显示更多系统应用

    /**
     * Attaches an empty Bundle, so getArguments() returns a non-null bundle with no keys.
     */
    public static TeacherMainFragment newInstance() {
        TeacherMainFragment fragment = new TeacherMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every list is created here once, and the adapters built in showUI keep these same instances,
     * so later loads must clear and refill them and never assign new lists.
     */
    public TeacherMainFragment() {
        mAppSystemList = new ArrayList<>();
        mAppSystemShowList = new ArrayList<>();
        isShowSystemApp = false;

        mAppCommonList = new ArrayList<>();

        mAppNewsList = new ArrayList<>();

        mAppCustomizationList = new ArrayList<>();

        mTimeTableList = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned arguments are not read.
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_main, container, false);
        // Binds every ViewInject field and Event click method to views in the inflated layout.
        // showUI needs these bindings, so this must run before onViewCreated.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // showUI has to run first because it installs the refresh listener and the adapters that
        // the first load fills.
        showUI();
        // Plays the header animation and fires the listener's onRefresh, so the first data load
        // goes through getAppUI just as a manual pull does.
        refresh.startRefresh();
    }

    @Event(value = R.id.lin_event_unread, type = View.OnClickListener.class)
    private void onClickEventUnread(View view) {
        // The event badge opens the list with "0" and the message badge below opens it with "1".
        // Each passes 1 as the second argument.
        TeacherEventListUI.Companion.goUI(getActivity(), "0", 1);
    }

    @Event(value = R.id.lin_message_unread, type = View.OnClickListener.class)
    private void onClickMessageUnread(View view) {
        TeacherEventListUI.Companion.goUI(getActivity(), "1", 1);
    }

    @Event(value = R.id.tv_timetable_more, type = View.OnClickListener.class)
    private void onClickTimetable(View view) {
        // Opens the full schedule from the timetable section's "more" link.
        ScheduleActivity.goUI(getContext(), 1);
    }

    @Event(value = R.id.tv_news_more, type = View.OnClickListener.class)
    private void onClickNews(View view) {
        NewsSchoolListActivity.goUI(getContext());
    }

    /**
     * Header values come from cached preferences with "" as the default, so a missing key leaves
     * the logo empty and the name blank. The greeting then reads "欢迎您，老师".
     */
    private void showUI() {
        SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
        img_teacher_school_logo.setImageURI(sharedPreferences.getString("_Teacher_School_Logo", ""));
        tv_teacher_school_name.setText(sharedPreferences.getString("_Teacher_School_Name", ""));
        tv_teacher_name.setText("欢迎您，" + sharedPreferences.getString("_Teacher_Name", "") + "老师");

        SinaRefreshView refreshView = new SinaRefreshView(getContext());
        refreshView.setArrowResource(R.mipmap.arrow);
        refreshView.setTextColor(0xFF745D5C);
        // Custom header with an arrow icon and brown text replaces the default pull indicator.
        refresh.setHeaderView(refreshView);
        LoadingView loadingView = new LoadingView(getContext());
        refresh.setBottomView(loadingView);
        // Load-more is switched off, so the footer view only matters if it is turned back on. Both
        // callbacks below just reload the whole page.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getAppUI();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                getAppUI();
            }
        });

        //我的应用列表
        GridLayoutManager appSystemManager = new GridLayoutManager(getContext(), 4);
        // Four-column grid. Nested scrolling is off so the list scrolls with the outer page
        // instead of on its own.
        ryr_app_system.setLayoutManager(appSystemManager);
        mAppSystemAdapter = new TeacherFunctionCustomizationAdapter(mAppSystemShowList, getContext());
        ryr_app_system.setAdapter(mAppSystemAdapter);
        ryr_app_system.setNestedScrollingEnabled(false);
        mAppSystemAdapter.setOnItemClickListener(new TeacherFunctionCustomizationAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The position indexes mAppSystemShowList, the list the adapter holds, not the
                // full mAppSystemList.
                AppInfo temp = mAppSystemShowList.get(position);
                try {
                    JSONObject jsonObject = temp.getAppData();
                    // A null appData marks the trailing "更多" cell added by showSystemApp, so
                    // tapping it toggles between the short and full lists.
                    if (jsonObject == null) {
                        showSystemApp();
                    } else {
                        // The raw JSON kept in AppInfo provides the routing fields. If any field
                        // is missing, a JSONException is printed and the tap does nothing.
                        int app_type = jsonObject.getInt("app_type");
                        String app_name = jsonObject.getString("app_name");
                        String app_config = jsonObject.getString("app_config");
                        clickApp(app_type, app_name, app_config);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //推荐应用列表
        GridLayoutManager appCommonManager = new GridLayoutManager(getContext(), 4);
        ryr_app_common.setLayoutManager(appCommonManager);
        ryr_app_common.addItemDecoration(new SpacesItemDecoration(20, 20, ContextCompat.getColor(getContext(), R.color.front_white)));
        mAppCommonAdapter = new TeacherMainCommonAdapter(mAppCommonList, getContext());
        ryr_app_common.setAdapter(mAppCommonAdapter);
        ryr_app_common.setNestedScrollingEnabled(false);
        mAppCommonAdapter.setOnItemClickListener(new TeacherMainCommonAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Recommended items are raw JSONObjects from apps_recommends and are routed
                // through clickApp the same way as "my apps".
                JSONObject temp = mAppCommonList.get(position);
                try {
                    int app_type = temp.getInt("app_type");
                    String app_name = temp.getString("app_name");
                    String app_config = temp.getString("app_config");
                    clickApp(app_type, app_name, app_config);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //通知新闻列表
        GridLayoutManager appNewsManager = new GridLayoutManager(getContext(), 3);
        // News uses a three-column grid, unlike the four-column app grids.
        ryr_app_news.setLayoutManager(appNewsManager);
        ryr_app_news.addItemDecoration(new SpacesItemDecoration(20, 20, ContextCompat.getColor(getContext(), R.color.front_white)));
        mAppNewsAdapter = new TeacherMainNewsAdapter(mAppNewsList, getContext());
        ryr_app_news.setAdapter(mAppNewsAdapter);
        ryr_app_news.setNestedScrollingEnabled(false);
        mAppNewsAdapter.setOnItemClickListener(new TeacherMainNewsAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    // Each news item only needs open_url, which opens in WebActivity.
                    JSONObject temp = mAppNewsList.get(position);
                    String open_url = temp.getString("open_url");
                    WebActivity.goUI(getContext(), open_url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //应用定制列表
        GridLayoutManager appCustomizationManager = new GridLayoutManager(getContext(), 4);
        ryr_app_customization.setLayoutManager(appCustomizationManager);
        mAppCustomizationAdapter = new TeacherFunctionCustomizationAdapter(mAppCustomizationList, getContext());
        ryr_app_customization.setAdapter(mAppCustomizationAdapter);
        ryr_app_customization.setNestedScrollingEnabled(false);
        mAppCustomizationAdapter.setOnItemClickListener(new TeacherFunctionCustomizationAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // A null appData marks the "添加应用" cell appended at the end of bi_customiza_list in
                // getAppUI. It opens ProduceAddUI, and every other cell opens its jump_url.
                AppInfo temp = mAppCustomizationList.get(position);
                try {
                    JSONObject jsonObject = temp.getAppData();
                    if (jsonObject == null) {
                        ProduceAddUI.Companion.goUI(getActivity(), 1);
                    } else {
                        String jump_url = jsonObject.getString("jump_url");
                        WebActivity.goUI(getContext(), jump_url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //课表列表
        ryr_timetable.setLayoutManager(new LinearLayoutManager(getContext()));
        // The timetable list has no click listener. Tapping the "more" link is the only way into
        // the schedule from here.
        mTeacherTimetableAdapter = new TeacherTimetableAdapter(mTimeTableList, getContext());
        ryr_timetable.setAdapter(mTeacherTimetableAdapter);
        ryr_timetable.setNestedScrollingEnabled(false);
    }

    /**
     * Posts the service name to Teacher_App_Url and reads the "info" object. Five optional keys
     * each drive one section: apps_my, apps_recommends, news, bi_customiza_list and course_list. A
     * JSONException in any section skips the sections after it, so those keep their previous data
     * and visibility.
     */
    private void getAppUI() {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("service", "Teacher_Index.GetIndexV2");
        NetUtils.post(getActivity(), BaseApplication.Teacher_App_Url, parameter, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString()).getJSONObject("info");
                    // The section shows whenever the key is present, even if its array is empty.
                    // For "my apps" the grid then holds only the "更多" cell.
                    if (jsonObject.has("apps_my")) {
                        lin_app_system.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jsonObject.getJSONArray("apps_my");
                        mAppSystemList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            // The whole item object is kept as appData so the click handler can
                            // later read app_type, app_name and app_config.
                            AppInfo appInfo = new AppInfo(temp.getString("app_icon"), temp.getString("app_name"), temp);
                            mAppSystemList.add(appInfo);
                        }
                        // Resetting to false makes showSystemApp rebuild the collapsed list, at
                        // most 11 apps plus "更多". The flag then becomes true, so the first tap on
                        // "更多" expands.
                        isShowSystemApp = false;
                        showSystemApp();
                    } else {
                        lin_app_system.setVisibility(View.GONE);
                    }
                    if (jsonObject.has("apps_recommends")) {
                        lin_app_common.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jsonObject.getJSONArray("apps_recommends");
                        mAppCommonList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            mAppCommonList.add(temp);
                        }
                        // Lists that hold JSONObjects are refilled in place and the adapter is
                        // told to redraw the whole set.
                        mAppCommonAdapter.notifyDataSetChanged();
                    } else {
                        lin_app_common.setVisibility(View.GONE);
                    }
                    if (jsonObject.has("news")) {
                        lin_app_news.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jsonObject.getJSONArray("news");
                        mAppNewsList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            mAppNewsList.add(temp);
                        }
                        mAppNewsAdapter.notifyDataSetChanged();
                    } else {
                        lin_app_news.setVisibility(View.GONE);
                    }
                    if (jsonObject.has("bi_customiza_list")) {
                        lin_app_customization.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jsonObject.getJSONArray("bi_customiza_list");
                        mAppCustomizationList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            // Customization items use the icon and title keys instead of app_icon
                            // and app_name.
                            AppInfo appInfo = new AppInfo(temp.getString("icon"), temp.getString("title"), temp);
                            mAppCustomizationList.add(appInfo);
                        }
                        // A Fresco resource URI for the bundled add icon. Its null appData is the
                        // marker the click handler checks for.
                        AppInfo appInfo = new AppInfo("res://com.renrinex.parent/" + R.mipmap.icon_app_add, "添加应用", null);
                        // Added after the loop so the add cell is always last, even when the
                        // server list is empty.
                        mAppCustomizationList.add(appInfo);
                        mAppCustomizationAdapter.notifyDataSetChanged();
                    } else {
                        lin_app_customization.setVisibility(View.GONE);
                    }
                    if (jsonObject.has("course_list")) {
                        lin_app_timetable.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jsonObject.getJSONArray("course_list");
                        mTimeTableList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            mTimeTableList.add(temp);
                        }
                        // Timetable rows are passed through unchanged, and TeacherTimetableAdapter
                        // decides how to show them.
                        mTeacherTimetableAdapter.notifyDataSetChanged();
                    } else {
                        lin_app_timetable.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                // Uses the application context from x.app() for the toast rather than the
                // fragment's context.
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Ends both the header and footer animations, because the refresh listener sends
                // both gestures to this method.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * Called from onResume, so the two badges refresh every time the fragment comes back to the
     * foreground, apart from the pull-to-refresh cycle.
     */
    private void getMessageUnread() {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("service", "Teacher_Index.GetIndexCountsV2");
        NetUtils.post(getActivity(), BaseApplication.Teacher_App_Url, parameter, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Both counts sit under info.remind_counts. A missing level throws
                    // JSONException and leaves the badges as they were.
                    JSONObject jsonObject = new JSONObject(result.toString()).getJSONObject("info").getJSONObject("remind_counts");
                    // The counts are compared as strings. "0" hides the badge, and any other value
                    // such as "5" shows it with that text. The text is set in both cases.
                    if (jsonObject.getString("load_num").equals("0")) {
                        tv_event_unread.setVisibility(View.GONE);
                    } else {
                        tv_event_unread.setVisibility(View.VISIBLE);
                    }
                    tv_event_unread.setText(jsonObject.getString("load_num"));

                    if (jsonObject.getString("unread_num").equals("0")) {
                        tv_message_unread.setVisibility(View.GONE);
                    } else {
                        tv_message_unread.setVisibility(View.VISIBLE);
                    }
                    tv_message_unread.setText(jsonObject.getString("unread_num"));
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

    /**
     * 显示更多系统应用
     */
    private void showSystemApp() {
        // Rebuilds the visible list from mAppSystemList, then flips the flag so the next call
        // shows the other state. With 15 apps, the first call shows 11 plus "更多" (12 cells, three
        // rows of four). The next call shows 15 plus "更多" (16 cells), and the one after that goes
        // back to 12.
        mAppSystemShowList.clear();
        if (isShowSystemApp) {
            for (int i = 0; i < mAppSystemList.size(); i++) {
                AppInfo temp = mAppSystemList.get(i);
                mAppSystemShowList.add(temp);
            }
        } else {
            // Caps the collapsed view at 11 so that, with the "更多" cell added, it fills exactly
            // three rows of the four-column grid.
            int count = (mAppSystemList.size() > 11 ? 11 : mAppSystemList.size());
            for (int i = 0; i < count; i++) {
                AppInfo temp = mAppSystemList.get(i);
                mAppSystemShowList.add(temp);
            }
        }
        // The "更多" cell is added in both states, so the same tap both expands and collapses the
        // list.
        AppInfo showMore = new AppInfo("res://com.renrinex.parent/" + R.mipmap.icon_app_more, "更多", null);
        mAppSystemShowList.add(showMore);
        mAppSystemAdapter.notifyDataSetChanged();
        // Flipped after the rebuild, so the flag always describes what the next call will show.
        isShowSystemApp = !isShowSystemApp;
    }

    /**
     * 点击APP
     */
    private void clickApp(int app_type, String app_name, String app_config) {
        // app_type 0 treats app_config as a web address. app_type 2 treats it as a key naming a
        // screen inside the app. Any other type is ignored without feedback.
        switch (app_type) {
            case 0://地址
                WebActivity.goUI(getContext(), app_config);
                break;

            case 2:
                if (app_config.equals("email")) {
                    // Calls that cast getContext() to BaseActivity assume the hosting activity is
                    // a BaseActivity. Any other host throws ClassCastException.
                    EmailListActivity.Companion.inVoke((BaseActivity) getContext());
                } else if (app_config.equals("notify")) {
                    SchoolNoticeActivity.Companion.inVoke((BaseActivity) getContext());
                } else if (app_config.equals("news")) {
                    startActivity(new Intent(getContext(), NewsSchoolListActivity.class));
                } else if (app_config.equals("diary")) {
                } else if (app_config.equals("calendar")) {
                } else if (app_config.equals("workflow")) {
                } else if (app_config.equals("file")) {
                    // Opens the file browser at folder "0" with one breadcrumb entry, "根目录>", so
                    // the path starts at the root.
                    Bundle file_bundle = new Bundle();
                    file_bundle.putString("FolderId", "0");
                    ArrayList<String> FolderList = new ArrayList<>();
                    FolderList.add("根目录>");
                    file_bundle.putStringArrayList("FolderList", FolderList);
                    startActivity(new Intent(getContext(), FileListActivity.class).putExtras(file_bundle));
                } else if (app_config.equals("address")) {
                    // Passes the title "电话簿" and mode 0 to the directory screen.
                    TelDiretoryActivity.Companion.inVoke((BaseActivity) getContext(), "电话簿", 0);
                } else if (app_config.equals("attendance")) {
                } else if (app_config.equals("house")) {
                    startActivity(new Intent(getContext(), DormitoryListActivity.class));
                } else if (app_config.equals("visit")) {
                    startActivity(new Intent(getContext(), VisitListActivity.class));
                } else if (app_config.equals("patrol")) {
                    startActivity(new Intent(getContext(), SecurityListActivity.class));
                } else if (app_config.equals("addrepair")) {
                    // The same repair screen opens with the title "报修记录" and mode 1 here, and with
                    // "维修记录" and mode 2 for handlerepair.
                    RepairRecordActivity.Companion.inVoke((BaseActivity) getContext(), "报修记录", 1);
                } else if (app_config.equals("handlerepair")) {
                    RepairRecordActivity.Companion.inVoke((BaseActivity) getContext(), "维修记录", 2);
                } else if (app_config.equals("studentattendance")) {
                    // ClassesActivity is shared by several features and told apart by ClassType: 0
                    // here, 1 for studentlist, 2 for ranking. The clicked config and name are
                    // passed along with it.
                    Bundle attendance_bundle = new Bundle();
                    attendance_bundle.putInt("ClassType", 0);
                    attendance_bundle.putString("ClickConfig", app_config);
                    attendance_bundle.putString("ClickName", app_name);
                    startActivity(new Intent(getContext(), ClassesActivity.class).putExtras(attendance_bundle));
                } else if (app_config.equals("classmanage")) {
                    // MyClassActivity opens with mode 1 for class management and mode 2 for face
                    // collection.
                    MyClassActivity.Companion.inVoke((BaseActivity) getContext(), 1);
                } else if (app_config.equals("facecollection")) {
                    MyClassActivity.Companion.inVoke((BaseActivity) getContext(), 2);
                } else if (app_config.equals("homework")) {
                    StudentWorkActivity.Companion.inVoke((BaseActivity) getContext());
                } else if (app_config.equals("noticeapprove")) {
                    ApproveNoticeActivity.Companion.inVoke((BaseActivity) getContext());
                } else if (app_config.equals("broadcast")) {
                    startActivity(new Intent(getContext(), VideoTeacherListActivity.class));
                } else if (app_config.equals("studentlist")) {
                    Bundle studentlist_bundle = new Bundle();
                    studentlist_bundle.putInt("ClassType", 1);
                    studentlist_bundle.putString("ClickConfig", app_config);
                    studentlist_bundle.putString("ClickName", app_name);
                    startActivity(new Intent(getContext(), ClassesActivity.class).putExtras(studentlist_bundle));
                } else if (app_config.equals("ranking")) {
                    Bundle ranking_bundle = new Bundle();
                    ranking_bundle.putInt("ClassType", 2);
                    ranking_bundle.putString("ClickConfig", app_config);
                    ranking_bundle.putString("ClickName", app_name);
                    startActivity(new Intent(getContext(), ClassesActivity.class).putExtras(ranking_bundle));
                } else if (app_config.equals("leave")) {
                    HolidayListActivity.goUI(getContext());
                } else if (app_config.equals("examination_room")) {
                    startActivity(new Intent(getContext(), ExamListActivity.class));
                } else if (app_config.equals("leavequery")) {
                    startActivity(new Intent(getContext(), LeaveRecordListActivity.class));
                } else if (app_config.equals("syllabus")) {
                    // The timetable entry opens ScheduleActivity with ScheduleType 1.
                    startActivity(new Intent(getContext(), ScheduleActivity.class).putExtra("ScheduleType", 1));
                } else if (app_config.equals("sms_teacher")) {
                    // Both SMS keys open SmsListActivity, which tells them apart only by the
                    // ClickConfig and ClickName extras.
                    Bundle sms_teacher_bundle = new Bundle();
                    sms_teacher_bundle.putString("ClickConfig", app_config);
                    sms_teacher_bundle.putString("ClickName", app_name);
                    startActivity(new Intent(getContext(), SmsListActivity.class).putExtras(sms_teacher_bundle));
                } else if (app_config.equals("sms_parent")) {
                    Bundle sms_parent_bundle = new Bundle();
                    sms_parent_bundle.putString("ClickConfig", app_config);
                    sms_parent_bundle.putString("ClickName", app_name);
                    startActivity(new Intent(getContext(), SmsListActivity.class).putExtras(sms_parent_bundle));
                } else if (app_config.equals("questionnaire")) {
                    StudentQuestionNaireListActivity.goUI(getContext());
                } else if (app_config.equals("student_guidance")) {
                    startActivity(new Intent(getContext(), DevelopmentMainActivity.class));
                } else if (app_config.equals("vote")) {
                    StudentVoteListActivity.goUI(getContext());
                } else if (app_config.equals("quality_record")) {
                    QualityClickActivity.goUI(getContext());
                } else if (app_config.equals("class_qzone")) {
                    CzoneMainActivity.goUI(getContext());
                } else if (app_config.equals("sunshine_kitchen")) {
                    CookListUI.Companion.goUI(getActivity(), 1);
                } else if (app_config.equals("add_notify")) {
                    // The same notice list opens with mode 0 for add_notify and mode 1 for
                    // notify_parents.
                    TeacherNoticeListUI.Companion.goUI(getContext(), 0);
                } else if (app_config.equals("notify_parents")) {
                    TeacherNoticeListUI.Companion.goUI(getContext(), 1);
                } else if (app_config.equals("cost")) {
                    // The cost key reaches ClassesActivity through its goUI helper with type 4,
                    // not through a bundle like the entries above.
                    ClassesActivity.goUI(getContext(), 4, app_config, app_name);
                } else if (app_config.equals("attend")) {
                    GradeListUI.Companion.goUI(getActivity(), 0, 1);
                } else if (app_config.equals("attend_personal")) {
                    ClockTodayUI.Companion.goUI(getActivity(), 1);
                } else if (app_config.equals("attend_examine")) {
                    ClockApprovalListUI.Companion.goUI(getActivity());
                } else if (app_config.equals("meeting")) {
                    MeetingAdministrationListUI.Companion.goUI(getActivity(), 1);
                } else if (app_config.equals("meeting_my")) {
                    MeetingMineListUI.Companion.goUI(getActivity(), 1);
                } else if (app_config.equals("leave_out")) {
                    LeaveTeacherUI.Companion.goUI(getActivity());
                } else if (app_config.equals("wages")) {
                    SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
                    if (sharedPreferences.getString("_Teacher_Domain_Url", "").equals("")) {
                        clearLogin();
                    } else {
                        if (!sharedPreferences.getString("_Teacher_Domain_Url", "").startsWith("http")) {
                            WebActivity.goUI(getActivity(), "https://" + BaseApplication.Teacher_Domain_Url + "/wxteacher/roster/getwagelist?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        } else {
                            WebActivity.goUI(getActivity(), BaseApplication.Teacher_Domain_Url + "/wxteacher/roster/getwagelist?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        }
                    }
                } else if (app_config.equals("seal")) {
                    // Same domain check as wages, using the path /wxteacher/roster/chapterlist.
                    SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
                    if (sharedPreferences.getString("_Teacher_Domain_Url", "").equals("")) {
                        clearLogin();
                    } else {
                        if (!sharedPreferences.getString("_Teacher_Domain_Url", "").startsWith("http")) {
                            WebActivity.goUI(getActivity(), "https://" + BaseApplication.Teacher_Domain_Url + "/wxteacher/roster/chapterlist?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        } else {
                            WebActivity.goUI(getActivity(), BaseApplication.Teacher_Domain_Url + "/wxteacher/roster/chapterlist?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        }
                    }
                } else if (app_config.equals("card_teacher")) {
                    // Same domain check and URL pattern, using the path /wxteacher/onecard/index.
                    SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
                    if (sharedPreferences.getString("_Teacher_Domain_Url", "").equals("")) {
                        clearLogin();
                    } else {
                        if (!sharedPreferences.getString("_Teacher_Domain_Url", "").startsWith("http")) {
                            WebActivity.goUI(getActivity(), "https://" + BaseApplication.Teacher_Domain_Url + "/wxteacher/onecard/index?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        } else {
                            WebActivity.goUI(getActivity(), BaseApplication.Teacher_Domain_Url + "/wxteacher/onecard/index?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        }
                    }
                } else if (app_config.equals("parent_entry")) {
                    // Same domain check and URL pattern, using the path
                    // /wxteacher/entryapply/selectclass.
                    SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
                    if (sharedPreferences.getString("_Teacher_Domain_Url", "").equals("")) {
                        clearLogin();
                    } else {
                        if (!sharedPreferences.getString("_Teacher_Domain_Url", "").startsWith("http")) {
                            WebActivity.goUI(getActivity(), "https://" + BaseApplication.Teacher_Domain_Url + "/wxteacher/entryapply/selectclass?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        } else {
                            WebActivity.goUI(getActivity(), BaseApplication.Teacher_Domain_Url + "/wxteacher/entryapply/selectclass?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        }
                    }
                } else if (app_config.equals("parent_entry_verify")) {
                    // Same domain check and URL pattern, using the path
                    // /wxteacher/entryapplyother/index.
                    SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
                    if (sharedPreferences.getString("_Teacher_Domain_Url", "").equals("")) {
                        clearLogin();
                    } else {
                        if (!sharedPreferences.getString("_Teacher_Domain_Url", "").startsWith("http")) {
                            WebActivity.goUI(getActivity(), "https://" + BaseApplication.Teacher_Domain_Url + "/wxteacher/entryapplyother/index?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        } else {
                            WebActivity.goUI(getActivity(), BaseApplication.Teacher_Domain_Url + "/wxteacher/entryapplyother/index?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        }
                    }
                } else if (app_config.equals("morning_check")) {
                    // Same domain check and URL pattern, using the path /wxteacher/check/index.
                    SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
                    if (sharedPreferences.getString("_Teacher_Domain_Url", "").equals("")) {
                        clearLogin();
                    } else {
                        if (!sharedPreferences.getString("_Teacher_Domain_Url", "").startsWith("http")) {
                            WebActivity.goUI(getActivity(), "https://" + BaseApplication.Teacher_Domain_Url + "/wxteacher/check/index?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        } else {
                            WebActivity.goUI(getActivity(), BaseApplication.Teacher_Domain_Url + "/wxteacher/check/index?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        }
                    }
                } else if (app_config.equals("morning_check_manage")) {
                    // Same domain check and URL pattern, using the path /wxteacher/checkdo/index.
                    SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
                    if (sharedPreferences.getString("_Teacher_Domain_Url", "").equals("")) {
                        clearLogin();
                    } else {
                        if (!sharedPreferences.getString("_Teacher_Domain_Url", "").startsWith("http")) {
                            WebActivity.goUI(getActivity(), "https://" + BaseApplication.Teacher_Domain_Url + "/wxteacher/checkdo/index?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        } else {
                            WebActivity.goUI(getActivity(), BaseApplication.Teacher_Domain_Url + "/wxteacher/checkdo/index?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        }
                    }
                } else if (app_config.equals("morning_check_statistics")) {
                    // Same domain check and URL pattern, using the path
                    // /wxteacher/checkstatistic/selectgrade.
                    SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
                    if (sharedPreferences.getString("_Teacher_Domain_Url", "").equals("")) {
                        clearLogin();
                    } else {
                        if (!sharedPreferences.getString("_Teacher_Domain_Url", "").startsWith("http")) {
                            WebActivity.goUI(getActivity(), "https://" + BaseApplication.Teacher_Domain_Url + "/wxteacher/checkstatistic/selectgrade?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        } else {
                            WebActivity.goUI(getActivity(), BaseApplication.Teacher_Domain_Url + "/wxteacher/checkstatistic/selectgrade?login_user_type=teacher&token=" + sharedPreferences.getString("_Teacher_Token", ""));
                        }
                    }
                } else {
                    // A key this build does not list asks the user to upgrade the app.
                    Toast.makeText(getActivity(), "您的APP版本过低，如需使用请升级到最新版本！", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /***
     * 清除登录状态，退至登录主界面
     */
    private void clearLogin() {
        // The order matters: the session is cleared, every tracked activity is finished, and then
        // the login screen starts.
        UserUtils.LoginOut(x.app());// 清除登录状态
        ActivityStack.getScreenManager().clearAllActivity();// 结束所有activity
        Intent toLogin = new Intent(x.app(), LoginMainActivity.class);
        // NEW_TASK is required because the start call goes through the application context, not an
        // activity. CLEAR_TOP keeps the login screen from stacking over older copies.
        toLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        x.app().startActivity(toLogin);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 triggers a programmatic pull-to-refresh, which reloads every section
        // through getAppUI.
        if (requestCode == 1) {
            refresh.startRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the badge counts reload on resume. The app sections wait for a pull or for request
        // code 1.
        getMessageUnread();
    }
}
