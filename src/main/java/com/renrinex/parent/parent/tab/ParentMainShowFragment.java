/*
 * Builds a parent's home screen from one server response and sends taps on its sections to other
 * screens. showDataInfo fills the header, posts a "Parents_Home.Home" request with the stored
 * student id, and then walks the keys of the reply's "info" object. For each known key it inflates
 * one section layout into lin_ui, so sections appear in the order the keys come back. A matching
 * show* helper then wires a RecyclerView, ViewPager or Banner with an adapter and a click
 * listener. That listener maps fields such as open_type, code or notification_type to an activity.
 * Until the inherited dialog exists, showDataInfo does nothing.
 */
package com.renrinex.parent.parent.tab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.czone.CzoneMainActivity;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.examination.ExaminationScoreActivity;
import com.renrinex.parent.expense.ExpenseListShowUI;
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
import com.renrinex.parent.task.TaskDetailsActivity;
import com.renrinex.parent.task.TaskListActivity;
import com.renrinex.parent.timetable.TimetableWeekActivity;
import com.renrinex.parent.video.VideoListActivity;
import com.renrinex.parent.view.FrescoImageLoader;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.vote.StudentVoteGoImageActivity;
import com.renrinex.parent.vote.StudentVoteGoTextActivity;
import com.renrinex.parent.vote.StudentVoteListActivity;
import com.renrinex.parent.web.WebActivity;
import com.renrinex.parent.web.WebArticleActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页 Fragment
 */
public class ParentMainShowFragment extends BaseFragment{

    /**
     * Preferences read by showBar and showDataInfo for the user type, the school name and logo,
     * and the selected student id. They are fetched once, in the constructor.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Injected by xUtils in onCreateView. showUI turns off both pull-to-refresh and load-more, so
     * it acts only as a container.
     */
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.tv_bar_school_name)
    private AppCompatTextView tv_bar_school_name;
    @ViewInject(R.id.img_bar_school_logo)
    private SimpleDraweeView img_bar_school_logo;
    /**
     * Receives one inflated view per section of the home reply. A successful reply clears it
     * first, so a repeat call of showDataInfo replaces the sections instead of appending to them.
     */
    @ViewInject(R.id.lin_ui)
    private LinearLayoutCompat lin_ui;
    
    /**
     * Attaches an empty Bundle, so getArguments() in onCreate returns a bundle and not null, even
     * though nothing is put into it.
     */
    public static ParentMainShowFragment newInstance() {
        ParentMainShowFragment fragment = new ParentMainShowFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ParentMainShowFragment() {
        mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parent_main_show, container, false);
        // Binds every @ViewInject field to the inflated view. It must run before onViewCreated
        // uses refresh, lin_ui and the header views; without it those fields stay null.
        x.view().inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Gestures are configured first, then the content request starts. At this point injection
        // is done and the fragment is attached, so getContext() and getActivity() in the helpers
        // are available.
        super.onViewCreated(view, savedInstanceState);
        //界面设置
        showUI();
        //数据内容
        showDataInfo();
    }

    /**
     * Both gestures are disabled, so the layout never triggers a refresh on its own. New content
     * comes only from calls to showDataInfo.
     */
    private void showUI(){
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);
    }
    /**
     * 加载头部信息
     * */
    private void showBar(){
        // A "student" user type takes the school logo and name straight from the _Teacher_School_*
        // preference keys. Any other type looks up the stored _Student_Id in the local Student
        // table and shows that student's school.
        if (mSharedPreferences.getString("_User_Type","").equals("student")){
            img_bar_school_logo.setImageURI(mSharedPreferences.getString("_Teacher_School_Logo",""));
            tv_bar_school_name.setText(mSharedPreferences.getString("_Teacher_School_Name",""));
        } else {
            String _Student_Id = mSharedPreferences.getString("_Student_Id","");

            // An empty id means no student has been chosen, so the header keeps whatever it showed
            // before.
            if (_Student_Id.equals("")){
                return;
            }

            // Opens the xUtils database with the DAO configuration read from a BaseApplication
            // instance. The Student rows are read from it.
            DbManager db = x.getDb(new BaseApplication().mDaoConfig);
            try {
                // The count check skips findAll when the table is empty. The rows are then scanned
                // linearly and the first one whose Student_Id equals the stored id fills the
                // header. For example, with rows for ids "A" and "B" and stored id "B", the second
                // row wins. If no row matches, the header is left unchanged.
                if (db.selector(Student.class).count() != 0){
                   List<Student> mList = db.selector(Student.class).findAll();
                    for (int i = 0; i < mList.size(); i++) {
                        Student mStudent = mList.get(i);
                        if (mStudent.getStudent_Id().equals(_Student_Id)){
                            img_bar_school_logo.setImageURI(mStudent.getSchool_Logo());
                            tv_bar_school_name.setText(mStudent.getSchool_Name());
                            return;
                        }
                    }

                }
            } catch (DbException e1) {
                // A database error is only logged. The header keeps its previous content and
                // showDataInfo carries on with the request.
                e1.printStackTrace();
            }
        }
    }

    /**
     * Public so it can be called again to reload the whole page. Each call refreshes the header,
     * shows the dialog and posts one request. The callback rebuilds lin_ui from the reply and
     * dismisses the dialog in onFinish.
     */
    public void showDataInfo() {
        // Before the fragment is created (no dialog, no views) nothing is done: ParentActivity
        // adds it after the children's answer, and onViewCreated then calls this.
        if (dialog == null) return;
        // The header is refilled on every call, so a change of the stored student id shows up
        // before the reply arrives.
        showBar();
        dialog.show();
        // Touching outside does not close the dialog while the request runs. It closes only in
        // onFinish.
        dialog.setCanceledOnTouchOutside(false);

        // The request carries the service name and the student number. When no id is stored, an
        // empty student_number is sent.
        HashMap<String,String> mMap = new HashMap<>();
        mMap.put("service","Parents_Home.Home");
        mMap.put("student_number",mSharedPreferences.getString("_Student_Id",""));

        // The reply is parsed on the callback. An exception there leaves any sections added so far
        // in place.
        NetUtils.post(getActivity(), BaseApplication.Parent_App_Url, mMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // A missing "info" object, or a reply that is not JSON, throws into the catch
                    // at the end. In that case lin_ui is not cleared and the old sections remain.
                    JSONObject mJSONObject = new JSONObject(object.toString());
                    JSONObject mInfoJSONObject = mJSONObject.getJSONObject("info");
                    // Cleared only after "info" parsed, so a bad reply does not blank the page.
                    lin_ui.removeAllViews();
                    // Each key matches at most one branch below. Keys with no branch are skipped,
                    // and a key that is absent simply produces no section.
                    Iterator<String> keys = mInfoJSONObject.keys();
                    while (keys.hasNext()){
                        String key = keys.next();
                        //广告
                        if (key.equals("banners")){
                            // Inflated with attachToRoot false so lin_ui's layout params apply,
                            // then added by hand. Every section below follows the same pattern.
                            View v = LayoutInflater.from(lin_ui.getContext()).inflate(R.layout.parent_main_banner, lin_ui, false);
                            lin_ui.addView(v);
                            ArrayList<JSONObject> objectArrayList = new ArrayList<>();
                            ArrayList<String> stringArrayList = new ArrayList<>();
                            JSONArray mJSONArray = mInfoJSONObject.getJSONArray("banners");
                            // Each banner entry is guarded by its own try. An entry without
                            // module_logo throws before either list is filled, so it is dropped
                            // from both lists. The two lists therefore stay index-aligned, which
                            // the click handler in showBanner relies on.
                            for (int i = 0; i < mJSONArray.length(); i++) {
                                try {
                                    stringArrayList.add(mJSONArray.getJSONObject(i).getString("module_logo"));
                                    objectArrayList.add(mJSONArray.getJSONObject(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            showBanner(v,objectArrayList,stringArrayList);
                        }
                        //快捷入口
                        if (key.equals("modules")){
                            View v = LayoutInflater.from(lin_ui.getContext()).inflate(R.layout.parent_main_entrance, lin_ui, false);
                            lin_ui.addView(v);
                            ArrayList<JSONObject> objectArrayList = new ArrayList<>();
                            JSONArray mJSONArray = mInfoJSONObject.getJSONArray("modules");
                            // An entry that is not an object is logged and skipped, so one bad
                            // module does not remove the whole entrance grid.
                            for (int i = 0; i < mJSONArray.length(); i++) {
                                try {
                                    objectArrayList.add(mJSONArray.getJSONObject(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            showEntrance(v, objectArrayList);
                        }
                        //校园消息
                        if (key.equals("reminds")){
                            View v = LayoutInflater.from(lin_ui.getContext()).inflate(R.layout.parent_main_message, lin_ui, false);
                            lin_ui.addView(v);
                            ArrayList<JSONObject> objectArrayList = new ArrayList<>();
                            JSONArray mJSONArray = mInfoJSONObject.getJSONArray("reminds");
                            for (int i = 0; i < mJSONArray.length(); i++) {
                                try {
                                    objectArrayList.add(mJSONArray.getJSONObject(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            showMessage(v, objectArrayList);
                        }
                        //今日课表
                        if (key.equals("todayCourse")){
                            View v;
                            // todayCourse arrives either as an array or as an object. An array is
                            // treated as "no course": the placeholder is shown and the heading is
                            // set to a fixed text. An object supplies a title and an items array
                            // for showTimetable.
                            if (mInfoJSONObject.get("todayCourse") instanceof JSONArray){
                                v = LayoutInflater.from(lin_ui.getContext()).inflate(R.layout.parent_main_timetable, lin_ui, false);
                                lin_ui.addView(v);
                                LinearLayout mLinearLayout = (LinearLayout) v.findViewById(R.id.no_data_timetable);
                                mLinearLayout.setVisibility(View.VISIBLE);
                                AppCompatTextView tv_parent_main_timetable_date = (AppCompatTextView) v.findViewById(R.id.tv_parent_main_timetable_date);
                                tv_parent_main_timetable_date.setText("今日课表");
                            } else {
                                v = LayoutInflater.from(lin_ui.getContext()).inflate(R.layout.parent_main_timetable, lin_ui, false);
                                lin_ui.addView(v);
                                ArrayList<JSONObject> objectArrayList = new ArrayList<>();
                                JSONObject mTimetableJSONObject = mInfoJSONObject.getJSONObject("todayCourse");
                                JSONArray mJSONArray = mTimetableJSONObject.getJSONArray("items");
                                // There is no per-item guard here. One non-object item throws to
                                // the outer catch, and every later key in the reply is then
                                // skipped.
                                for (int i = 0; i < mJSONArray.length(); i++) {
                                    objectArrayList.add(mJSONArray.getJSONObject(i));
                                }
                                showTimetable(v, mTimetableJSONObject.getString("title"), objectArrayList);
                            }

                        }
                        //投票
                        if (key.equals("votes")){
                            View v = LayoutInflater.from(lin_ui.getContext()).inflate(R.layout.parent_main_votes, lin_ui, false);
                            lin_ui.addView(v);
                            ArrayList<JSONObject> objectArrayList = new ArrayList<>();
                            JSONArray mJSONArray = mInfoJSONObject.getJSONArray("votes");
                            // As with the course items, a bad vote entry aborts the rest of the
                            // reply, not just this section.
                            for (int i = 0; i < mJSONArray.length(); i++) {
                                objectArrayList.add(mJSONArray.getJSONObject(i));
                            }
                            showVote(v, objectArrayList);
                        }
                        //调查问卷
                        if (key.equals("questionnaires")){
                            View v = LayoutInflater.from(lin_ui.getContext()).inflate(R.layout.parent_main_questionnaire, lin_ui, false);
                            lin_ui.addView(v);
                            ArrayList<JSONObject> objectArrayList = new ArrayList<>();
                            JSONArray mJSONArray = mInfoJSONObject.getJSONArray("questionnaires");
                            for (int i = 0; i < mJSONArray.length(); i++) {
                                objectArrayList.add(mJSONArray.getJSONObject(i));
                            }
                            showQuestionnaire(v, objectArrayList);
                        }
                        //消费日志
                        if (key.equals("consume")){
                            View v;
                            // An array here means there is no consumption data: the empty
                            // placeholder is shown and the remark line is hidden. An object is
                            // passed to showConsume, which reads its logs, date, title and
                            // colours.
                            if (mInfoJSONObject.get("consume") instanceof JSONArray){
                                v = LayoutInflater.from(lin_ui.getContext()).inflate(R.layout.parent_main_consume, lin_ui, false);
                                lin_ui.addView(v);
                                LinearLayout mLinearLayout = (LinearLayout) v.findViewById(R.id.no_data_expense);
                                mLinearLayout.setVisibility(View.VISIBLE);
                                AppCompatTextView expense_remark = (AppCompatTextView) v.findViewById(R.id.expense_remark);
                                expense_remark.setVisibility(View.GONE);

                            } else {
                                v = LayoutInflater.from(lin_ui.getContext()).inflate(R.layout.parent_main_consume, lin_ui, false);
                                lin_ui.addView(v);
                                LinearLayout mLinearLayout = (LinearLayout) v.findViewById(R.id.no_data_expense);
                                mLinearLayout.setVisibility(View.GONE);
                                JSONObject consume = mInfoJSONObject.getJSONObject("consume");
                                showConsume(v, consume);
                            }


                        }
                    }
                } catch (JSONException e) {
                    // The error is logged only. Any sections already added before the failing key
                    // stay on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // The message is shown with the application context from x.app(), not the
                // fragment's own context.
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // The dialog shown at the start of showDataInfo is closed here.
                dialog.dismiss();
            }
        });
    }
    //消费分析
    private void showConsume(View view, JSONObject object){
        // The list is declared outside the try, so the RecyclerView below still gets an adapter if
        // parsing fails. That adapter holds whichever log entries were parsed before the failure.
        final ArrayList<JSONObject> mArrayList = new ArrayList<>();
        JSONArray mArray;
        try {
            mArray = object.getJSONArray("logs");
            for (int i = 0; i < mArray.length(); i++) {
                mArrayList.add(mArray.getJSONObject(i));
            }
            LinearLayout no_data_expense = (LinearLayout) view.findViewById(R.id.no_data_expense);
            // The placeholder is shown only when "logs" is empty. A parse failure before this
            // point leaves the visibility set by showDataInfo, which is GONE.
            if (mArrayList.size() == 0){
                no_data_expense.setVisibility(View.VISIBLE);
            } else {
                no_data_expense.setVisibility(View.GONE);
            }

            AppCompatTextView expense_title = (AppCompatTextView) view.findViewById(R.id.expense_title);
            AppCompatTextView expense_remark = (AppCompatTextView) view.findViewById(R.id.expense_remark);
            // The heading is a fixed prefix followed by the reply's "date" value. The remark text
            // comes from "title".
            expense_title.setText("近期消费分析 "+object.getString("date"));
            expense_remark.setText(object.getString("title"));
            // The colour strings go through Color.parseColor, for example "#FF0000". A string it
            // cannot parse throws IllegalArgumentException, which is caught and logged here.
            try {
                expense_remark.setTextColor(Color.parseColor(object.getString("title_font_color")));
                expense_remark.setBackgroundColor(Color.parseColor(object.getString("title_backgroud_color")));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Runs whether or not the JSON block succeeded. The view was just inflated, so this adds
        // its only item decoration.
        RecyclerView expense = (RecyclerView) view.findViewById(R.id.expense);

        expense.addItemDecoration(new SpacesItemDecoration(0,10, ContextCompat.getColor(getContext(), android.R.color.transparent)));
        expense.setLayoutManager(new LinearLayoutManager(getContext()));

        ParentAnalysisConsumeAdapter adapter = new ParentAnalysisConsumeAdapter(mArrayList, getContext());
        expense.setAdapter(adapter);
        // With nested scrolling off, the list does not scroll on its own and the page containing
        // the sections scrolls instead. The same setting is used by every list on this screen.
        expense.setNestedScrollingEnabled(false);
    }
    //初始化广告轮播
    private void showBanner(View view, final ArrayList<JSONObject> bannerlist, ArrayList<String> logoList){
        Banner banner = (Banner) view.findViewById(R.id.banner);
        // The banner height is one third of the screen width. For example, a 1080-pixel-wide
        // screen gives a 360-pixel-tall banner at full width.
        LinearLayoutCompat.LayoutParams mLayoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,getResources().getDisplayMetrics().widthPixels/3);
        banner.setLayoutParams(mLayoutParams);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The position indexes bannerlist, which matches logoList entry for entry as built
                // in showDataInfo.
                JSONObject object = bannerlist.get(position);
                try {
                    String open_type = object.getString("open_type");
                    // When open_type is "app", the code field picks a screen. Several codes have
                    // empty branches and do nothing on tap. When it is "url", module_value opens
                    // in WebActivity. Any other open_type is ignored.
                    if (open_type.equals("app")){
                        Bundle mBundle = new Bundle();
                        String code = object.getString("code");
                        if (code.equals("email")){//家校邮件

                        } else if (code.equals("edunotice")){//学校通知

                        } else if (code.equals("news")){//通知公告

                        } else if (code.equals("vote")){//投票
                            StudentVoteListActivity.goUI(getContext());
                        } else if (code.equals("eduscore")){//成绩
                            // The exam id for the score screen is taken from module_value and
                            // passed as the "ExamId" extra.
                            mBundle.putString("ExamId", object.getString("module_value"));
                            startActivity(new Intent(getContext(), ExaminationScoreActivity.class).putExtras(mBundle));
                        } else if (code.equals("eduleave")){//请假
                            HolidayDetailsActivity.goUI(getActivity(),
                                    object.getString("module_value"));
                        } else if (code.equals("edureward")){//奖学

                        } else if (code.equals("eduhomework")){//作业

                        } else if (code.equals("edusurvey")){//问卷
                            StudentQuestionNaireListActivity.goUI(getContext());
                        } else if (code.equals("eduxjszask")){

                        } else if (code.equals("attendance")){//考勤

                        } else if (code.equals("mind_evaluating")){//心理测评

                        } else if (code.equals("recorded_broadcast")){//录播

                        } else if (code.equals("school_exit")){

                        } else if (code.equals("develop_article")){//文章阅读
                            WebArticleActivity.goUI(getContext(), object.getString("module_value"));
                        } else if (code.equals("evaluate")){
                            //评价与成长
                            QualityMutualRecordActivity.goUI(getContext());
                        }
                    } else if (open_type.equals("url")){
                        WebActivity.goUI(getContext(),object.getString("module_value"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The images are logoList in the server's order and are loaded through FrescoImageLoader.
        // The banner style is 0, and start() begins showing the banner.
        banner.setImages(logoList).setImageLoader(new FrescoImageLoader()).setBannerStyle(0).start();
    }

    //调查问卷
    private void showQuestionnaire(View view, final ArrayList<JSONObject> list){
        // The "more" link opens the full questionnaire list, whatever the number of items shown
        // here.
        AppCompatTextView questionnaire_more = (AppCompatTextView) view.findViewById(R.id.questionnaire_more);
        questionnaire_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentQuestionNaireListActivity.goUI(getContext());
            }
        });

        LinearLayout mLinearLayout = (LinearLayout) view.findViewById(R.id.no_data_questionnaire);
        //判断是否有数据内容
        if (list.size() == 0){
            mLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mLinearLayout.setVisibility(View.GONE);
        }

        RecyclerView questionnaire = (RecyclerView) view.findViewById(R.id.questionnaire);
        questionnaire.setLayoutManager(new LinearLayoutManager(getContext()));
        // Items are separated by a divider line in the line_divider colour.
        questionnaire.addItemDecoration(new SpacesItemDecoration(0,1, ContextCompat.getColor(getContext(), R.color.line_divider)));

        ParentMainQuestionnaireItemAdapter adapter = new ParentMainQuestionnaireItemAdapter(list,getContext());
        questionnaire.setAdapter(adapter);
        questionnaire.setNestedScrollingEnabled(false);

        adapter.setOnItemClickListener(new ParentMainQuestionnaireItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    // Opens the questionnaire whose "id" is at the tapped position. If that item
                    // has no id, the tap only logs.
                    StudentQuestionNaireGoActivity.goUI(getContext(), list.get(position).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //投票视图
    private void showVote(View view, final ArrayList<JSONObject> list){
        // The "more" link opens the vote list screen.
        AppCompatTextView vote_more = (AppCompatTextView) view.findViewById(R.id.vote_more);
        vote_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentVoteListActivity.goUI(getContext());
            }
        });

        LinearLayout mLinearLayout = (LinearLayout) view.findViewById(R.id.no_data_vote);
        ViewPager vote = (ViewPager) view.findViewById(R.id.vote);
        //判断是否有数据内容
        if (list.size() == 0){
            mLinearLayout.setVisibility(View.VISIBLE);
            vote.setVisibility(View.GONE);
        } else {
            mLinearLayout.setVisibility(View.GONE);
        }

        // The adapter is set even for an empty list, so the pager always has one.
        ParentMainVoteAdapter adapter = new ParentMainVoteAdapter(list,getContext());
        vote.setAdapter(adapter);
        adapter.setOnItemClickListener(new ParentMainVoteAdapter.OnItemClickListener() {
            @Override
            public void onClick(int type,int position) {
                // The adapter reports a type with each tap. Type 1 opens StudentVoteGoTextActivity
                // and type 2 opens StudentVoteGoImageActivity, both with the item's id. Any other
                // type does nothing.
                switch (type){
                    case 1:
                        try {
                            StudentVoteGoTextActivity.goUI(getContext(), list.get(position).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            StudentVoteGoImageActivity.goUI(getContext(), list.get(position).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }
    //今日课程安排
    private void showTimetable(View view, String title, ArrayList<JSONObject> list){
        // The placeholder shows only when items is empty. The title passed in replaces the heading
        // in either case.
        LinearLayout mLinearLayout = (LinearLayout) view.findViewById(R.id.no_data_timetable);
        //判断是否有数据内容
        if (list.size() == 0){
            mLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mLinearLayout.setVisibility(View.GONE);
        }
        RecyclerView timetable = (RecyclerView) view.findViewById(R.id.timetable);
        AppCompatTextView tv_parent_main_timetable_date = (AppCompatTextView) view.findViewById(R.id.tv_parent_main_timetable_date);
        // The heading text comes from the reply's todayCourse "title". This differs from the array
        // case in showDataInfo, which uses a fixed heading.
        tv_parent_main_timetable_date.setText(title);

        timetable.addItemDecoration(new SpacesItemDecoration(0,0, ContextCompat.getColor(getContext(), android.R.color.transparent)));
        timetable.setLayoutManager(new LinearLayoutManager(getContext()));

        ParentAnalysisTimetableAdapter adapter = new ParentAnalysisTimetableAdapter(list, getContext());
        timetable.setAdapter(adapter);
        timetable.setNestedScrollingEnabled(false);
    }
    //快捷入口
    private void showEntrance(View view, final ArrayList<JSONObject> list){
        RecyclerView entrance = (RecyclerView) view.findViewById(R.id.entrance);
        entrance.addItemDecoration(new SpacesItemDecoration(0,0, ContextCompat.getColor(getContext(), android.R.color.transparent)));
        // The shortcuts sit in a four-column grid. For example, ten modules fill three rows of 4,
        // 4 and 2.
        entrance.setLayoutManager(new GridLayoutManager(getContext(), 4));

        ParentMainEntranceAdapter adapter = new ParentMainEntranceAdapter(list, getContext());
        entrance.setAdapter(adapter);
        entrance.setNestedScrollingEnabled(false);

        adapter.setOnItemClickListener(new ParentMainEntranceAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                JSONObject object = list.get(position);
                try {
                    // When open_type is "app", the code field picks a screen, and unmatched codes
                    // do nothing. When it is "url", the link opened depends on module_value.
                    String open_type = object.getString("open_type");

                    if (open_type.equals("app")){
                        if (object.getString("code").equals("vote")){
                            //投票
                            StudentVoteListActivity.goUI(getContext());
                        } else if (object.getString("code").equals("leave")){
                            HolidayListActivity.goUI(getActivity());
                        } else if (object.getString("code").equals("questionnaire")){
                            //调查问卷
                            StudentQuestionNaireListActivity.goUI(getContext());
                        } else if (object.getString("code").equals("homework")){
                            //作业
                            TaskListActivity.goUI(getContext());
                        } else if (object.getString("code").equals("broadcast")){
                            //录播视频
                            VideoListActivity.goUI(getContext());
                        } else if (object.getString("code").equals("develop_article")){
                            //文章阅读
                            WebArticleActivity.goUI(getContext(), object.getString("module_value"));
                        } else if (object.getString("code").equals("qzone")){
                            //学校家园圈
                            CzoneMainActivity.goUI(getContext());
                        } else if (object.getString("code").equals("evaluate")){
                            //评价与成长
                            QualityClickActivity.goUI(getContext());
                        } else if (object.getString("code").equals("consume")){
                            //消费分析
                            ExpenseListShowUI.Companion.goUI(getActivity(), 1);
                        } else if (object.getString("code").equals("course")){
                            //课程表
                            TimetableWeekActivity.goUI(getActivity());
                        }
                    } else if (open_type.equals("url")){//地址链接
                        //打开H5
                        if (object.getString("module_value").startsWith("http")){
                            WebActivity.goUI(getContext(), object.getString("module_value"));
                        } else {
                            WebActivity.goUI(getContext(), object.getString("jump_url"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //校园消息
    private void showMessage(View view, final ArrayList<JSONObject> list){
        // The "more" link opens the full message list.
        AppCompatTextView message_more = (AppCompatTextView) view.findViewById(R.id.message_more);
        message_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageListActivity.goUI(getContext());
            }
        });

        LinearLayout mLinearLayout = (LinearLayout) view.findViewById(R.id.no_data_message);
        //判断是否有数据内容
        if (list.size() == 0){
            mLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mLinearLayout.setVisibility(View.GONE);
        }
        RecyclerView ryr_parent_main_message = (RecyclerView) view.findViewById(R.id.ryr_parent_main_message);
        ryr_parent_main_message.setLayoutManager(new LinearLayoutManager(getContext()));
        ryr_parent_main_message.addItemDecoration(new SpacesItemDecoration(0,1,ContextCompat.getColor(getContext(),R.color.line_divider)));
        ParentMainMessageItemAdapter adapter = new ParentMainMessageItemAdapter(list,getContext());
        ryr_parent_main_message.setAdapter(adapter);
        adapter.setOnItemClickListener(new ParentMainMessageItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    // Each message carries its own routing. When open_type is "app",
                    // notification_type picks the screen and open_id supplies the record id. When
                    // it is "url", remind_url is opened. Unlike the banner, the "eduhomework" type
                    // here opens a task detail screen with that id.
                    String open_type = list.get(position).getString("open_type");
                    if (open_type.equals("app")){//app页面链接
                        Bundle mBundle = new Bundle();
                        String notification_type = list.get(position).getString("notification_type");
                        if (notification_type.equals("email")){//家校邮箱

                        } else if (notification_type.equals("edunotice")){//学校通知

                        } else if (notification_type.equals("news")){//通知公告

                        } else if (notification_type.equals("vote")){//投票
                            StudentVoteListActivity.goUI(getContext());
                        } else if (notification_type.equals("eduscore")){//成绩
                            // The score screen receives open_id as the "ExamId" extra. The banner
                            // passes module_value under the same key instead.
                            mBundle.putString("ExamId", list.get(position).getString("open_id"));

                            startActivity(new Intent(getContext(), ExaminationScoreActivity.class).putExtras(mBundle));

                        } else if (notification_type.equals("eduleave")){//请假
                            HolidayDetailsActivity.goUI(getActivity(),
                                    list.get(position).getString("open_id"));
                        } else if (notification_type.equals("edureward")){//奖学
                        } else if (notification_type.equals("eduhomework")){//作业

                            TaskDetailsActivity.goUI(getContext(),
                                    list.get(position).getString("open_id"));
                        } else if (notification_type.equals("edusurvey")){//问卷

                            StudentQuestionNaireListActivity.goUI(getContext());
                        } else if (notification_type.equals("eduxjszask")){
                        } else if (notification_type.equals("attendance")){//考勤
                        } else if (notification_type.equals("mind_evaluating")){//心理测评
                        } else if (notification_type.equals("recorded_broadcast")){//录播
                        } else if (notification_type.equals("school_exit")){
                        } else if (notification_type.equals("develop_article")){//文章阅读

                            WebArticleActivity.goUI(getContext(), list.get(position).getString("open_id"));
                        }
                    } else if (open_type.equals("url")){//跳转链接
                        WebActivity.goUI(getContext(), list.get(position).getString("remind_url"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Nested scrolling is turned off after the adapter is set, as in the other lists, so the
        // page carrying all sections does the scrolling.
        ryr_parent_main_message.setNestedScrollingEnabled(false);

    }


}
