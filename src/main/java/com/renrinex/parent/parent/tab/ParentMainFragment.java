/*
 * Shows the parent home screen: a school header, an image banner, a rotating one-line reminder
 * ticker, a grid of module entrances, and lists of messages, recent spending, today's classes,
 * votes and questionnaires. onViewCreated first wires every view, adapter and click listener in
 * ShowView. It then calls GetParentMainList, which fills the header from preferences or the local
 * Student table and posts one request whose "info" object feeds every section. Each section keeps
 * an ArrayList of JSONObject that its adapter was built on, so a response clears and refills that
 * same list and then notifies the adapter. A Handler message 199 rotates the ticker every five
 * seconds until the view is destroyed, and click handlers route by "open_type" and a code string
 * to an activity or a web page.
 */
package com.renrinex.parent.parent.tab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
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
import com.renrinex.parent.czone.CzoneMainActivity;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.examination.ExaminationScoreActivity;
import com.renrinex.parent.expense.ExpenseListShowUI;
import com.renrinex.parent.expense.ExpenseListUI;
import com.renrinex.parent.holiday.HolidayDetailsActivity;
import com.renrinex.parent.holiday.HolidayListActivity;
import com.renrinex.parent.message.MessageListActivity;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.parent.tab.adapter.ParentAnalysisConsumeAdapter;
import com.renrinex.parent.parent.tab.adapter.ParentAnalysisTimetableAdapter;
import com.renrinex.parent.parent.tab.adapter.ParentMainEntranceAdapter;
import com.renrinex.parent.parent.tab.adapter.ParentMainMessageItemAdapter;
import com.renrinex.parent.parent.tab.adapter.ParentMainQuestionnaireItemAdapter;
import com.renrinex.parent.parent.tab.adapter.ParentMainVoteAdapter;
import com.renrinex.parent.quality.QualityClickActivity;
import com.renrinex.parent.quality.QualityMutualRecordActivity;
import com.renrinex.parent.questionnaire.StudentQuestionNaireGoActivity;
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity;
import com.renrinex.parent.task.TaskListActivity;
import com.renrinex.parent.timetable.TimetableWeekActivity;
import com.renrinex.parent.video.VideoListActivity;
import com.renrinex.parent.view.AutoVerticalScrollTextViewAsh;
import com.renrinex.parent.view.AutoVerticalScrollTextViewBlack;
import com.renrinex.parent.view.FrescoImageLoader;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.vote.StudentVoteGoImageActivity;
import com.renrinex.parent.vote.StudentVoteGoTextActivity;
import com.renrinex.parent.vote.StudentVoteListActivity;
import com.renrinex.parent.web.WebActivity;
import com.renrinex.parent.web.WebArticleActivity;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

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
 * 描述：我的首页
 */
public class ParentMainFragment extends BaseFragment {


    /**
     * Wraps the page. ShowView gives it a header and a footer but turns both pull-to-refresh and
     * load-more off.
     */
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.img_parent_main_school_logo)
    private SimpleDraweeView img_parent_main_school_logo;
    @ViewInject(R.id.tv_parent_main_school_name)
    private AppCompatTextView tv_parent_main_school_name;

    @ViewInject(R.id.banner_important)
    private Banner banner_important;

    @ViewInject(R.id.tv_parent_main_news)
    private AutoVerticalScrollTextViewBlack tv_parent_main_news;
    @ViewInject(R.id.tv_parent_main_news_time)
    private AutoVerticalScrollTextViewAsh tv_parent_main_news_time;
    @ViewInject(R.id.v_parent_main_news)
    private View v_parent_main_news;
    /**
     * Reminder items for the ticker. They are filled from the response's "reminds" array, the same
     * array that fills mMessageList, so both hold the same entries in the same order.
     */
    private ArrayList<JSONObject> mNewsList = new ArrayList<>();
    /**
     * Index in mNewsList of the reminder the ticker shows, read by onClickNews. It is set to
     * number modulo the list size each time the ticker changes.
     */
    private int mNewsSelect = 0;

    @ViewInject(R.id.ryr_parent_main_entrance)
    private RecyclerView ryr_parent_main_entrance;
    private ParentMainEntranceAdapter mParentMainEntranceAdapter;
    /**
     * Module entries from "modules". The grid adapter holds this same list object, so it must be
     * cleared and refilled in place rather than replaced, or the adapter would keep showing the
     * old list.
     */
    private ArrayList<JSONObject> mEntranceList = new ArrayList<>();

    @ViewInject(R.id.ryr_parent_main_message)
    private RecyclerView ryr_parent_main_message;
    private ParentMainMessageItemAdapter mParentMainMessageItemAdapter;
    private ArrayList<JSONObject> mMessageList = new ArrayList<>();

    @ViewInject(R.id.ryr_parent_main_expense)
    private RecyclerView ryr_parent_main_expense;
    private ParentAnalysisConsumeAdapter mParentAnalysisExpenseAdapter;
    private ArrayList<JSONObject> mExpenseList = new ArrayList<>();

    @ViewInject(R.id.ryr_parent_main_timetable)
    private RecyclerView ryr_parent_main_timetable;
    private ParentAnalysisTimetableAdapter mParentAnalysisTimetableAdapter;
    private ArrayList<JSONObject> mTimetableList = new ArrayList<>();

    @ViewInject(R.id.viewpager_vote)
    private ViewPager viewpager_vote;
    private ParentMainVoteAdapter mParentMainVoteAdapter;
    private ArrayList<JSONObject> mVoteList = new ArrayList<>();

    @ViewInject(R.id.ryr_parent_main_questionnaire)
    private RecyclerView ryr_parent_main_questionnaire;
    private ParentMainQuestionnaireItemAdapter mParentMainQuestionnaireItemAdapter;
    private ArrayList<JSONObject> mQuestionnaireList = new ArrayList<>();

    @ViewInject(R.id.lin_parent_main_no_data_message)
    private LinearLayout lin_parent_main_no_data_message;

    @ViewInject(R.id.lin_parent_analysis_expense)
    private LinearLayout lin_parent_analysis_expense;
    @ViewInject(R.id.lin_parent_main_no_data_expense)
    private LinearLayout lin_parent_main_no_data_expense;

    @ViewInject(R.id.tv_parent_main_expense_title)
    private AppCompatTextView tv_parent_main_expense_title;
    @ViewInject(R.id.tv_parent_main_expense_remark)
    private AppCompatTextView tv_parent_main_expense_remark;

    @ViewInject(R.id.lin_parent_main_timetable)
    private LinearLayout lin_parent_main_timetable;
    @ViewInject(R.id.lin_parent_main_no_data_timetable)
    private LinearLayout lin_parent_main_no_data_timetable;
    @ViewInject(R.id.tv_parent_main_timetable_date)
    private AppCompatTextView tv_parent_main_timetable_date;

    @ViewInject(R.id.lin_parent_main_no_data_vote)
    private LinearLayout lin_parent_main_no_data_vote;

    @ViewInject(R.id.lin_parent_main_no_data_questionnaire)
    private LinearLayout lin_parent_main_no_data_questionnaire;

    /**
     * Banner JSON entries and their "module_logo" URLs. The two lists are kept index-aligned, so a
     * banner click position picks the entry whose image was shown.
     */
    private ArrayList<JSONObject> mImportantBannerList = new ArrayList<>();
    private List<String> mImportantBannerStrList = new ArrayList<>();

    /**
     * ShowView assigns this again from getContext() once the view exists.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());

    /**
     * Creates the fragment with an empty argument bundle. No keys are put into it.
     */
    public static ParentMainFragment newInstance() {
        ParentMainFragment fragment = new ParentMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, then xUtils injection binds every @ViewInject field and @Event
        // click method to this view. It must run before ShowView touches any of those fields.
        View view = inflater.inflate(R.layout.fragment_parent_main, container, false);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ShowView must come first because it creates the adapters and banner listener that
        // GetParentMainList's response handler fills and notifies.
        ShowView();
        GetParentMainList();
    }

    @Override
    public void onDestroyView() {
        // Drops any pending ticker message so the rotation stops updating views of a destroyed
        // layout. New 199 messages are posted only from handleMessage and setNews.
        handler.removeMessages(199);
        super.onDestroyView();
    }

    /**
     * Running ticker counter. The shown reminder is number modulo the list size. The counter only
     * grows and is not reset when the data reloads.
     */
    private int number = 0;
    /**
     * Message 199 advances the ticker. With three reminders and number at 0, the next messages
     * show indexes 1, 2, then 0 (3 % 3), each 5000 ms apart.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 199:
                    // Breaking here without reposting ends the rotation when the list is empty.
                    // setNews restarts it after a reload that has items.
                    if (mNewsList.size() == 0) break;
                    number = 1 + number;
                    mNewsSelect = number % mNewsList.size();
                    // A field missing from the current item skips the remaining view updates, but
                    // the catch falls through to the repost, so the ticker keeps running.
                    try {
                        tv_parent_main_news.setText(mNewsList.get(number % mNewsList.size()).getString("remind_remarks"));
                        tv_parent_main_news_time.setText(mNewsList.get(number % mNewsList.size()).getString("remind_time"));

                        if (mNewsList.get(number % mNewsList.size()).getInt("remind_flag") == 0) {
                            v_parent_main_news.setVisibility(View.GONE);
                        } else {
                            v_parent_main_news.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reschedules itself, so one message keeps the rotation going until
                    // removeMessages(199) or an empty list.
                    handler.sendEmptyMessageDelayed(199, 5000);
                    break;
            }
        }
    };

    /**
     * Shows the reminder at number modulo the current size without advancing. After a reload with
     * number at 4 and three reminders, it shows index 1. The list must be non-empty because the
     * modulo would divide by zero, and the only caller checks that first.
     */
    private void setNews() {
        mNewsSelect = number % mNewsList.size();
        try {
            tv_parent_main_news.setText(mNewsList.get(number % mNewsList.size()).getString("remind_remarks"));
            tv_parent_main_news_time.setText(mNewsList.get(number % mNewsList.size()).getString("remind_time"));

            if (mNewsList.get(number % mNewsList.size()).getInt("remind_flag") == 0) {
                v_parent_main_news.setVisibility(View.GONE);
            } else {
                v_parent_main_news.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Removing first keeps a single pending 199 message. Without it, each reload would start
        // another five-second loop and the ticker would change faster.
        handler.removeMessages(199);
        handler.sendEmptyMessageDelayed(199, 5000);
    }

    @Event(value = R.id.lin_parent_main_news, type = View.OnClickListener.class)
    private void onClickNews(View view) {
        // Returns when no reminders are loaded, or when mNewsSelect does not fall inside the
        // current list.
        if (mNewsList.size() == 0) {
            return;
        }
        if (mNewsSelect > mNewsList.size() - 1) {
            return;
        }
        try {
            // open_type "app" routes by notification_type to an in-app screen using open_id, and
            // "url" opens remind_url in WebActivity. Any other open_type does nothing, and so do
            // the notification types whose branches are empty.
            String open_type = mNewsList.get(mNewsSelect).getString("open_type");
            if (open_type.equals("app")) {
                Bundle bundle = new Bundle();
                String notificationType = mNewsList.get(mNewsSelect).getString("notification_type");
                if (notificationType.equals("email")) {//邮件

                } else if (notificationType.equals("edunotice")) {//通知公告   ：
                } else if (notificationType.equals("news")) {//媒体监测   ：：
                } else if (notificationType.equals("vote")) {//投票   ：：
                    StudentVoteListActivity.goUI(getContext());
                } else if (notificationType.equals("eduscore")) {//考试成绩   ：
                    // The exam screen receives its id through the "ExamId" extra in a Bundle
                    // rather than through a goUI helper.
                    bundle.putString("ExamId", mNewsList.get(mNewsSelect).getString("open_id"));
                    startActivity(new Intent(getContext(), ExaminationScoreActivity.class).putExtras(bundle));
                } else if (notificationType.equals("eduleave")) {//请假   ：
                    HolidayDetailsActivity.goUI(getActivity(), mNewsList.get(mNewsSelect).getString("open_id"));
                } else if (notificationType.equals("edureward")) {//行为评分   ：
                } else if (notificationType.equals("eduhomework")) {//电子作业   ：
                } else if (notificationType.equals("edusurvey")) {//表单数据收集   ：
                    StudentQuestionNaireListActivity.goUI(getContext());
                } else if (notificationType.equals("eduxjszask")) {//寝室卫生检查   ：
                } else if (notificationType.equals("attendance")) {//考勤   ：
                } else if (notificationType.equals("mind_evaluating")) {//心理测评   ：
                } else if (notificationType.equals("recorded_broadcast")) {//监课录播   ：
                } else if (notificationType.equals("school_exit")) {//离校信息余额告警   ：
                } else if (notificationType.equals("develop_article")) {//教育公告发布   ：

                    WebArticleActivity.goUI(getContext(), mNewsList.get(mNewsSelect).getString("open_id"));
                }
            } else if (open_type.equals("url")) {
                // URL reminders pass remind_url, not open_id, to the web screen.
                WebActivity.goUI(getContext(), mNewsList.get(mNewsSelect).getString("remind_url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar and section "more" buttons open the full list screens and need no loaded data.
     */
    @Event(value = R.id.shape_toolbar_message, type = View.OnClickListener.class)
    private void onClickNewsList(View view) {
        MessageListActivity.goUI(getContext());
    }

    @Event(value = R.id.shape_message_more, type = View.OnClickListener.class)
    private void onClickMessageMore(View view) {
        MessageListActivity.goUI(getContext());
    }

    @Event(value = R.id.shape_expense_more, type = View.OnClickListener.class)
    private void onClickExpenseMore(View view) {
        // Opens ExpenseListUI with 0, while the spending entrance in the grid opens
        // ExpenseListShowUI with 1.
        ExpenseListUI.Companion.goUI(getActivity(), 0);
    }

    @Event(value = R.id.shape_questionnaire_more, type = View.OnClickListener.class)
    private void onClickQuestionnaireMore(View view) {
        StudentQuestionNaireListActivity.goUI(getContext());
    }

    @Event(value = R.id.shape_vote_more, type = View.OnClickListener.class)
    private void onClickVoteMore(View view) {
        StudentVoteListActivity.goUI(getContext());
    }

    private void ShowView() {
        mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());

        // The banner height is a third of the screen width: a 1080 px wide display gives 360 px, a
        // 3:1 strip.
        banner_important.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().widthPixels / 3));
        banner_important.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // position indexes mImportantBannerList, which holds the entries in the same order
                // as the image list handed to the banner.
                JSONObject jsonObject = mImportantBannerList.get(position);
                try {
                    String open_type = jsonObject.getString("open_type");
                    if (open_type.equals("app")) {
                        Bundle bundle = new Bundle();
                        // Banners route by "code" and pass "module_value" as the id or URL, unlike
                        // reminders, which use notification_type and open_id. "evaluate" here
                        // opens the mutual evaluation record.
                        String code = jsonObject.getString("code");
                        if (code.equals("email")) {//邮件

                        } else if (code.equals("edunotice")) {//通知公告   ：
                        } else if (code.equals("news")) {//媒体监测   ：：
                        } else if (code.equals("vote")) {//投票   ：：
                            StudentVoteListActivity.goUI(getContext());
                        } else if (code.equals("eduscore")) {//考试成绩   ：
                            bundle.putString("ExamId", jsonObject.getString("module_value"));
                            startActivity(new Intent(getContext(), ExaminationScoreActivity.class).putExtras(bundle));
                        } else if (code.equals("eduleave")) {//请假   ：
                            HolidayDetailsActivity.goUI(getActivity(), jsonObject.getString("module_value"));
                        } else if (code.equals("edureward")) {//行为评分   ：
                        } else if (code.equals("eduhomework")) {//电子作业   ：
                        } else if (code.equals("edusurvey")) {//表单数据收集   ：
                            StudentQuestionNaireListActivity.goUI(getContext());
                        } else if (code.equals("eduxjszask")) {//寝室卫生检查   ：
                        } else if (code.equals("attendance")) {//考勤   ：
                        } else if (code.equals("mind_evaluating")) {//心理测评   ：
                        } else if (code.equals("recorded_broadcast")) {//监课录播   ：
                        } else if (code.equals("school_exit")) {//离校信息余额告警   ：
                        } else if (code.equals("develop_article")) {//教育公告发布   ：
                            WebArticleActivity.goUI(getContext(), jsonObject.getString("module_value"));
                        } else if (code.equals("evaluate")) {//学生互评   ：
                            QualityMutualRecordActivity.goUI(getContext());
                        }
                    } else if (open_type.equals("url")) {
                        WebActivity.goUI(getContext(), jsonObject.getString("module_value"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Four-column grid of module entrances. Nested scrolling is turned off for this and every
        // other list here, so their scrolling does not join the enclosing layout's nested
        // scrolling.
        ryr_parent_main_entrance.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(getContext(), android.R.color.transparent)));
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        ryr_parent_main_entrance.setLayoutManager(layoutManager);
        mParentMainEntranceAdapter = new ParentMainEntranceAdapter(mEntranceList, getContext());
        ryr_parent_main_entrance.setAdapter(mParentMainEntranceAdapter);
        ryr_parent_main_entrance.setNestedScrollingEnabled(false);
        mParentMainEntranceAdapter.setOnItemClickListener(new ParentMainEntranceAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                JSONObject jsonObject = mEntranceList.get(position);
                try {
                    // Entrances use their own code set (vote, leave, questionnaire, homework,
                    // broadcast and so on), separate from the notification codes, and an unknown
                    // app code does nothing. getString("code") runs again in each branch, so a
                    // missing "code" throws into the catch and nothing opens.
                    String open_type = jsonObject.getString("open_type");
                    if (open_type.equals("app")) {
                        if (jsonObject.getString("code").equals("vote")) {
                            StudentVoteListActivity.goUI(getContext());
                        } else if (jsonObject.getString("code").equals("leave")) {
                            HolidayListActivity.goUI(getActivity());
                        } else if (jsonObject.getString("code").equals("questionnaire")) {
                            StudentQuestionNaireListActivity.goUI(getContext());
                        } else if (jsonObject.getString("code").equals("homework")) {
                            TaskListActivity.goUI(getContext());
                        } else if (jsonObject.getString("code").equals("broadcast")) {
                            VideoListActivity.goUI(getContext());
                        } else if (jsonObject.getString("code").equals("develop_article")) {
                            WebArticleActivity.goUI(getContext(), jsonObject.getString("module_value"));
                        } else if (jsonObject.getString("code").equals("qzone")) {
                            CzoneMainActivity.goUI(getContext());
                        } else if (jsonObject.getString("code").equals("evaluate")) {
                            QualityClickActivity.goUI(getContext());
                        } else if (jsonObject.getString("code").equals("consume")) {
                            ExpenseListShowUI.Companion.goUI(getActivity(), 1);
                        } else if (jsonObject.getString("code").equals("course")) {
                            TimetableWeekActivity.goUI(getActivity());
                        }
                    } else if (open_type.equals("url")) {
                        WebActivity.goUI(getContext(), jsonObject.getString("module_value"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Each message row opens through the listener below.
        ryr_parent_main_message.setLayoutManager(new LinearLayoutManager(getContext()));
        ryr_parent_main_message.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(getContext(), R.color.line_divider)));
        mParentMainMessageItemAdapter = new ParentMainMessageItemAdapter(mMessageList, getContext());
        ryr_parent_main_message.setAdapter(mParentMainMessageItemAdapter);
        ryr_parent_main_message.setNestedScrollingEnabled(false);
        mParentMainMessageItemAdapter.setOnItemClickListener(new ParentMainMessageItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Uses the same routing as onClickNews, but on the tapped message. Both lists come
                // from "reminds", so a message and its ticker entry open the same screen.
                try {
                    String open_type = mMessageList.get(position).getString("open_type");
                    if (open_type.equals("app")) {
                        Bundle bundle = new Bundle();
                        String notificationType = mMessageList.get(position).getString("notification_type");
                        if (notificationType.equals("email")) {//邮件
                        } else if (notificationType.equals("edunotice")) {//通知公告   ：
                        } else if (notificationType.equals("news")) {//媒体监测   ：：
                        } else if (notificationType.equals("vote")) {//投票   ：：
                            StudentVoteListActivity.goUI(getContext());
                        } else if (notificationType.equals("eduscore")) {//考试成绩   ：
                            bundle.putString("ExamId", mMessageList.get(position).getString("open_id"));
                            startActivity(new Intent(getContext(), ExaminationScoreActivity.class).putExtras(bundle));
                        } else if (notificationType.equals("eduleave")) {//请假   ：
                            HolidayDetailsActivity.goUI(getActivity(), mMessageList.get(position).getString("open_id"));
                        } else if (notificationType.equals("edureward")) {//行为评分   ：
                        } else if (notificationType.equals("eduhomework")) {//电子作业   ：
                        } else if (notificationType.equals("edusurvey")) {//表单数据收集   ：
                            StudentQuestionNaireListActivity.goUI(getContext());
                        } else if (notificationType.equals("eduxjszask")) {//寝室卫生检查   ：
                        } else if (notificationType.equals("attendance")) {//考勤   ：
                        } else if (notificationType.equals("mind_evaluating")) {//心理测评   ：
                        } else if (notificationType.equals("recorded_broadcast")) {//监课录播   ：
                        } else if (notificationType.equals("school_exit")) {//离校信息余额告警   ：
                        } else if (notificationType.equals("develop_article")) {//教育公告发布   ：
                            WebArticleActivity.goUI(getContext(), mMessageList.get(position).getString("open_id"));
                        }
                    } else if (open_type.equals("url")) {
                        WebActivity.goUI(getContext(), mMessageList.get(position).getString("remind_url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        ryr_parent_main_expense.addItemDecoration(new SpacesItemDecoration(0, 10, ContextCompat.getColor(getContext(), android.R.color.transparent)));
        ryr_parent_main_expense.setLayoutManager(new LinearLayoutManager(getContext()));
        // The spending list gets no click listener, so its rows only display.
        mParentAnalysisExpenseAdapter = new ParentAnalysisConsumeAdapter(mExpenseList, getContext());
        ryr_parent_main_expense.setAdapter(mParentAnalysisExpenseAdapter);
        ryr_parent_main_expense.setNestedScrollingEnabled(false);

        ryr_parent_main_timetable.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(getContext(), android.R.color.transparent)));
        ryr_parent_main_timetable.setLayoutManager(new LinearLayoutManager(getContext()));
        mParentAnalysisTimetableAdapter = new ParentAnalysisTimetableAdapter(mTimetableList, getContext());
        ryr_parent_main_timetable.setAdapter(mParentAnalysisTimetableAdapter);
        ryr_parent_main_timetable.setNestedScrollingEnabled(false);

        // Votes page horizontally in a ViewPager. The adapter reports type 1 or 2, which open the
        // text or image voting screen for the vote's "id". Any other type is ignored.
        mParentMainVoteAdapter = new ParentMainVoteAdapter(mVoteList, getContext());
        viewpager_vote.setAdapter(mParentMainVoteAdapter);
        mParentMainVoteAdapter.setOnItemClickListener(new ParentMainVoteAdapter.OnItemClickListener() {
            @Override
            public void onClick(int type, int position) {
                switch (type) {
                    case 1:
                        try {
                            StudentVoteGoTextActivity.goUI(getContext(), mVoteList.get(position).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            StudentVoteGoImageActivity.goUI(getContext(), mVoteList.get(position).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        ryr_parent_main_questionnaire.setLayoutManager(new LinearLayoutManager(getContext()));
        ryr_parent_main_questionnaire.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(getContext(), R.color.line_divider)));
        mParentMainQuestionnaireItemAdapter = new ParentMainQuestionnaireItemAdapter(mQuestionnaireList, getContext());
        ryr_parent_main_questionnaire.setAdapter(mParentMainQuestionnaireItemAdapter);
        ryr_parent_main_questionnaire.setNestedScrollingEnabled(false);
        mParentMainQuestionnaireItemAdapter.setOnItemClickListener(new ParentMainQuestionnaireItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    // A questionnaire opens directly by its "id" rather than through the
                    // questionnaire list.
                    StudentQuestionNaireGoActivity.goUI(getContext(), mQuestionnaireList.get(position).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Sets the header arrow and text colour 0xff745D5C (opaque ARGB). Refresh and load-more
        // are disabled just below, so neither gesture runs, and the listeners only call the
        // defaults.
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(getContext());
        refresh.setBottomView(loadingView);
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }
        });
    }

    private void SetTitle() {
        // Student logins show the school logo and name cached in preferences. Any other user type
        // looks up the selected student among the stored Student rows.
        if (mSharedPreferences.getString("_User_Type", "").equals("student")) {
            img_parent_main_school_logo.setImageURI(mSharedPreferences.getString("_Teacher_School_Logo", ""));
            tv_parent_main_school_name.setText(mSharedPreferences.getString("_Teacher_School_Name", ""));
        } else {
            String stu_id = mSharedPreferences.getString("_Student_Id", "");
            // Without a selected student, the header keeps whatever it showed before.
            if (stu_id.equals("")) return;
            // Opens the xUtils database with the config held in BaseApplication's mDaoConfig.
            DbManager db = x.getDb(new BaseApplication().mDaoConfig);
            try {
                // The first row whose Student_Id equals the stored id supplies the logo and name.
                // With no match, or when a DbException is logged, the header stays unchanged.
                if (db.selector(Student.class).count() != 0) {
                    List<Student> studentList = db.selector(Student.class).findAll();
                    for (int i = 0; i < studentList.size(); i++) {
                        Student student = studentList.get(i);
                        if (student.getStudent_Id().equals(stu_id)) {
                            img_parent_main_school_logo.setImageURI(student.getSchool_Logo());
                            tv_parent_main_school_name.setText(student.getSchool_Name());
                            break;
                        }
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Public so the page can be reloaded from outside. The header is set before the dialog check,
     * so it updates even when no request is sent.
     */
    public void GetParentMainList() {
        SetTitle();

        // When the inherited dialog is null, no request is made and the sections keep their
        // current data.
        if (dialog == null) return;
        dialog.show();
        // Touches outside do not close the dialog; onFinish dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> map = new HashMap<>();
        // Calls the "Parents_Home.Home" service for the stored student number. An empty string is
        // sent when none is stored.
        map.put("service", "Parents_Home.Home");
        map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        NetUtils.post(getActivity(), BaseApplication.Parent_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object tag) {
                try {
                    // Every section reads from the "info" object, in order. A JSONException from a
                    // required key ends the whole handler, so sections already done keep their new
                    // data and later ones keep their old data. For example, a missing "votes"
                    // array leaves votes and questionnaires unchanged.
                    final JSONObject jsonObject = new JSONObject(tag.toString()).getJSONObject("info");

                    mImportantBannerList.clear();
                    mImportantBannerStrList.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("banners");
                    // The per-item catch skips only a bad entry. The logo string is read before
                    // either list grows, so a failing item is added to neither list and the two
                    // stay aligned.
                    for (int i0 = 0; i0 < jsonArray.length(); i0++) {
                        try {
                            mImportantBannerStrList.add(jsonArray.getJSONObject(i0).getString("module_logo"));
                            mImportantBannerList.add(jsonArray.getJSONObject(i0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The banner is rebuilt from the URL list with FrescoImageLoader and no
                    // indicator on each successful response.
                    banner_important.setImages(mImportantBannerStrList)
                            .setImageLoader(new FrescoImageLoader())
                            .setBannerStyle(BannerConfig.NOT_INDICATOR)
                            .start();

                    mEntranceList.clear();
                    JSONArray jsonArray_modules = jsonObject.getJSONArray("modules");
                    for (int i0 = 0; i0 < jsonArray_modules.length(); i0++) {
                        try {
                            // A bad module entry is skipped the same way without stopping the
                            // loop.
                            mEntranceList.add(jsonArray_modules.getJSONObject(i0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mParentMainEntranceAdapter.notifyDataSetChanged();

                    mNewsList.clear();
                    JSONArray jsonArray_News = jsonObject.getJSONArray("reminds");
                    for (int i0 = 0; i0 < jsonArray_News.length(); i0++) {
                        try {
                            // Bad reminder entries are skipped here, so mNewsList can be shorter
                            // than the "reminds" array.
                            mNewsList.add(jsonArray_News.getJSONObject(i0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //可通知列表刷新
                    if (mNewsList.size() != 0) {
                        // With no reminders, setNews is skipped. The next pending 199 message then
                        // finds the list empty and stops, while the ticker keeps its last text.
                        setNews();
                    }

                    // Reads "reminds" again for the message list. Unlike the ticker loop, one bad
                    // element here throws and ends the handler.
                    JSONArray jsonArray_reminds = jsonObject.getJSONArray("reminds");
                    mMessageList.clear();
                    for (int i = 0; i < jsonArray_reminds.length(); i++) {
                        mMessageList.add(jsonArray_reminds.getJSONObject(i));
                    }
                    mParentMainMessageItemAdapter.notifyDataSetChanged();
                    // The empty placeholder appears only when no messages are loaded, and the list
                    // view itself stays visible.
                    if (mMessageList.size() == 0) {
                        lin_parent_main_no_data_message.setVisibility(View.VISIBLE);
                    } else {
                        lin_parent_main_no_data_message.setVisibility(View.GONE);
                    }

                    // "consume" may be absent or sent as an array, and both hide the spending
                    // card. Only an object shows it, with its "date" after the heading, its
                    // "title" as the remark and one row per element of "logs".
                    if (!jsonObject.has("consume")) {
                        lin_parent_analysis_expense.setVisibility(View.GONE);
                    } else {
                        if (jsonObject.get("consume") instanceof JSONArray) {
                            lin_parent_analysis_expense.setVisibility(View.GONE);
                        } else {
                            JSONObject jsonObject_ = jsonObject.getJSONObject("consume");
                            lin_parent_analysis_expense.setVisibility(View.VISIBLE);
                            tv_parent_main_expense_title.setText("近期消费分析 " + jsonObject_.getString("date"));
                            tv_parent_main_expense_remark.setText(jsonObject_.getString("title"));
                            // Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB", for
                            // example "#FF5722". A string it cannot parse is caught and logged here.
                            try {
                                tv_parent_main_expense_remark.setTextColor(Color.parseColor(jsonObject_.getString("title_font_color")));
                                tv_parent_main_expense_remark.setBackgroundColor(Color.parseColor(jsonObject_.getString("title_backgroud_color")));
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray_logs = jsonObject_.getJSONArray("logs");
                            mExpenseList.clear();
                            for (int i = 0; i < jsonArray_logs.length(); i++) {
                                mExpenseList.add(jsonArray_logs.getJSONObject(i));
                            }
                            mParentAnalysisExpenseAdapter.notifyDataSetChanged();
                            if (mExpenseList.size() == 0) {
                                lin_parent_main_no_data_expense.setVisibility(View.VISIBLE);
                            } else {
                                lin_parent_main_no_data_expense.setVisibility(View.GONE);
                            }
                        }
                    }

                    // When present, "todayCourse" must be an object. The card shows its "title"
                    // and one row per element of "items", and shows the empty placeholder when
                    // items is empty.
                    if (!jsonObject.has("todayCourse")) {
                        lin_parent_main_timetable.setVisibility(View.GONE);
                    } else {
                        lin_parent_main_timetable.setVisibility(View.VISIBLE);
                        JSONObject jsonObject_consume = jsonObject.getJSONObject("todayCourse");
                        JSONArray jsonArray_timetable = jsonObject_consume.getJSONArray("items");

                        tv_parent_main_timetable_date.setText(jsonObject_consume.getString("title"));
                        mTimetableList.clear();
                        for (int i = 0; i < jsonArray_timetable.length(); i++) {
                            mTimetableList.add(jsonArray_timetable.getJSONObject(i));
                        }
                        mParentAnalysisTimetableAdapter.notifyDataSetChanged();
                        if (mTimetableList.size() == 0) {
                            lin_parent_main_no_data_timetable.setVisibility(View.VISIBLE);
                        } else {
                            lin_parent_main_no_data_timetable.setVisibility(View.GONE);
                        }
                    }

                    // With no votes, the pager is hidden and the placeholder shown; otherwise the
                    // reverse, so only one of the two is visible.
                    JSONArray jsonArray_vote = jsonObject.getJSONArray("votes");
                    mVoteList.clear();
                    for (int i = 0; i < jsonArray_vote.length(); i++) {
                        mVoteList.add(jsonArray_vote.getJSONObject(i));
                    }
                    mParentMainVoteAdapter.notifyDataSetChanged();
                    if (mVoteList.size() == 0) {
                        lin_parent_main_no_data_vote.setVisibility(View.VISIBLE);
                        viewpager_vote.setVisibility(View.GONE);
                    } else {
                        lin_parent_main_no_data_vote.setVisibility(View.GONE);
                        viewpager_vote.setVisibility(View.VISIBLE);
                    }

                    // Questionnaires toggle only the placeholder, like messages. A bad element
                    // here throws and ends the handler, since this loop has no per-item catch.
                    JSONArray jsonArray_questionnaire = jsonObject.getJSONArray("questionnaires");
                    mQuestionnaireList.clear();
                    for (int i = 0; i < jsonArray_questionnaire.length(); i++) {
                        mQuestionnaireList.add(jsonArray_questionnaire.getJSONObject(i));
                    }
                    mParentMainQuestionnaireItemAdapter.notifyDataSetChanged();
                    if (mQuestionnaireList.size() == 0) {
                        lin_parent_main_no_data_questionnaire.setVisibility(View.VISIBLE);
                    } else {
                        lin_parent_main_no_data_questionnaire.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                // Shows the error text with the application context from x.app(), not this
                // fragment's context.
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Closes the dialog shown before the request.
                dialog.dismiss();
            }
        });
    }
}
