/*
 * Builds a teacher home screen with a school title, a 4-column grid of app shortcuts and a list of
 * today's courses, all loaded from a signed POST to Teacher_Index.GetIndex. onViewCreated first
 * creates the grid and adapter in ShowView and then calls GetTeacherMainList, which fills the
 * shared mMainList through SetView. The click listener reads a kind code from the adapter: one
 * kind fetches the full application set and opens a customization dialog, one opens an app by its
 * type and config string, and one opens the schedule. In the dialog, apps move between the "my
 * apps" list and per-theme unchecked lists. Dismissing the dialog posts the chosen app identities
 * and reloads the home list when the server accepts them.
 */
package com.renrinex.parent.teacher.tag;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.check.ClassesActivity;
import com.renrinex.parent.check.TeacherCheckActivity;
import com.renrinex.parent.dormitory.DormitoryListActivity;
import com.renrinex.parent.email.EmailListActivity;
import com.renrinex.parent.examination.room.ExamListActivity;
import com.renrinex.parent.file.FileListActivity;
import com.renrinex.parent.holiday.HolidayListActivity;
import com.renrinex.parent.leave.LeaveRecordListActivity;
import com.renrinex.parent.login.LoginMainActivity;
import com.renrinex.parent.myclass.MyClassActivity;
import com.renrinex.parent.myclass.StudentWorkActivity;
import com.renrinex.parent.news.NewsSchoolListActivity;
import com.renrinex.parent.notice.ApproveNoticeActivity;
import com.renrinex.parent.notice.SchoolNoticeActivity;
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity;
import com.renrinex.parent.repair.RepairRecordActivity;
import com.renrinex.parent.schedule.ScheduleActivity;
import com.renrinex.parent.security.SecurityListActivity;
import com.renrinex.parent.sms.SmsListActivity;
import com.renrinex.parent.student.development.DevelopmentMainActivity;
import com.renrinex.parent.teacher.adapter.ColumnAdapter;
import com.renrinex.parent.teacher.adapter.MainAdapter;
import com.renrinex.parent.teacher.holder.ColumnHolder;
import com.renrinex.parent.teacher.holder.TeacherMainHolder;
import com.renrinex.parent.tel.TelDiretoryActivity;
import com.renrinex.parent.utils.UserUtils;
import com.renrinex.parent.video.VideoTeacherListActivity;
import com.renrinex.parent.visit.VisitListActivity;
import com.renrinex.parent.vote.StudentVoteListActivity;
import com.renrinex.parent.web.WebActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 老师移动版【main】模块首页【MainFragment】
 */
public class MainFragment extends BaseFragment {


    /**
     * Log tag for every request and parse error in this fragment; it uses the fully qualified
     * class name.
     */
    private String TAG = MainFragment.class.getName();

    /**
     * Bundle key under which newInstance stores the id and onCreate reads it back.
     */
    private static final String FRAGMENT_ID = "fragmentid";


    private String mFragmentId;
    /**
     * Backing list shared with MainAdapter. SetView clears and refills it, and the adapter reads
     * it by position, so it must only be changed on the main thread and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<TeacherMainHolder> mMainList = new ArrayList<>();
    private MainAdapter mMainAdapter;


    /**
     * The id goes into the arguments bundle instead of a field, so it survives the fragment being
     * recreated by the system; onCreate copies it into mFragmentId.
     */
    public static MainFragment newInstance(String FragmentId) {
        MainFragment mFragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(FRAGMENT_ID, FragmentId);
        mFragment.setArguments(args);
        return mFragment;
    }


    /**
     * These views are null until x.view().inject runs in onCreateView, so any method that touches
     * them (SetTitle, ShowView, the request callbacks) must run after the view exists.
     */
    @ViewInject(R.id.img_main_school_logo)
    private SimpleDraweeView img_main_school_logo;
    @ViewInject(R.id.tv_main_school_name)
    private AppCompatTextView tv_main_school_name;

    @ViewInject(R.id.ryr_main)
    private RecyclerView ryr_main;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the no-arg constructor instead of
        // newInstance; mFragmentId then stays null.
        if (getArguments() != null) {
            mFragmentId = getArguments().getString(FRAGMENT_ID);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Fills every @ViewInject field from the inflated layout. It must run before the view is
        // returned, because onViewCreated uses those fields right away.
        x.view().inject(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ShowView must run first: GetTeacherMainList returns early while mMainAdapter is null, so
        // reversing these calls would skip the first load.
        ShowView();
        GetTeacherMainList();
    }


    /**
     * 展示内容
     */
    private void ShowView() {
        // The header and footer views are attached even though both pull gestures are disabled
        // below; onFinished in GetTeacherMainList still calls finishRefreshing and finishLoadmore
        // on this layout.
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745d5c);
        refresh.setHeaderView(headerView);
        LoadingView bottomView = new LoadingView(getContext());
        refresh.setBottomView(bottomView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        // Items of view type 1 (app shortcuts) take one of the four columns, and all other types
        // span the full row. For example, title, 6 apps, course header, 2 courses gives rows of
        // [title], [4 apps], [2 apps], [header], [course], [course].
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int mSpan = mMainAdapter.getItemViewType(position) == 1 ? 1 : 4;
                return mSpan;
            }
        });
        ryr_main.setLayoutManager(gridLayoutManager);
        mMainAdapter = new MainAdapter(mMainList, getContext());
        ryr_main.setAdapter(mMainAdapter);

        // Pull-to-refresh and load-more are turned off; the list reloads only on first view
        // creation or after a successful PostColumn.
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);

        mMainAdapter.setOnItemClickListener(new MainAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, JSONObject jsonObject) {
                // The first argument is used as a kind code rather than a list index: 0 opens the
                // customization dialog, 1 opens an app from its JSON, and 2 handles the course
                // header.
                switch (position) {
                    case 0://更多
                        GetAppList();
                        break;
                    case 1://应用跳转
                        try {
                            // All three keys are read before routing, so if any is missing a
                            // JSONException is thrown and caught below, and nothing opens.
                            int app_type = jsonObject.getInt("app_type");
                            String app_name = jsonObject.getString("app_name");
                            String app_config = jsonObject.getString("app_config");

                            // app_type 0 treats app_config as a web URL and 2 treats it as a
                            // native screen key. Other type values match no case and do nothing.
                            switch (app_type) {
                                case 0://跳转H5
                                    startActivity(new Intent(getContext(), WebActivity.class).putExtra("Url", app_config));
                                    break;
                                case 2://跳转原生
                                    if (app_config.equals("email")) {//邮箱
                                        // The Companion.inVoke launchers take a BaseActivity, so
                                        // every branch that casts getContext() requires the host
                                        // activity to be a BaseActivity, or a ClassCastException
                                        // is thrown.
                                        EmailListActivity.Companion.inVoke((BaseActivity) getContext());
                                    } else if (app_config.equals("notify")) {//学校通知
                                        SchoolNoticeActivity.Companion.inVoke((BaseActivity) getContext());
                                    } else if (app_config.equals("news")) {//校务新闻
                                        startActivity(new Intent(getContext(), NewsSchoolListActivity.class));
                                    } else if (app_config.equals("diary")) {// 工作日志
                                    } else if (app_config.equals("calendar")) {// 校历
                                    } else if (app_config.equals("workflow")) {// 审批
                                    } else if (app_config.equals("file")) {// 文件
                                        // The file browser starts at folder id "0" with a
                                        // one-entry breadcrumb list holding the root label.
                                        Bundle mFileBundle = new Bundle();
                                        mFileBundle.putString("FolderId", "0");
                                        ArrayList<String> mFolderList = new ArrayList<>();
                                        mFolderList.add("根目录>");
                                        mFileBundle.putStringArrayList("FolderList", mFolderList);
                                        startActivity(new Intent(getContext(), FileListActivity.class).putExtras(mFileBundle));
                                    } else if (app_config.equals("address")) {// 电话簿
                                        // Opens the directory with its screen title and a mode
                                        // value of 0.
                                        TelDiretoryActivity.Companion.inVoke((BaseActivity) getContext(), "电话簿", 0);
                                    } else if (app_config.equals("attendance")) {// 考勤
                                        startActivity(new Intent(getContext(), TeacherCheckActivity.class));
                                    } else if (app_config.equals("house")) {// 宿舍
                                        startActivity(new Intent(getContext(), DormitoryListActivity.class));
                                    } else if (app_config.equals("visit")) {// 信访
                                        startActivity(new Intent(getContext(), VisitListActivity.class));
                                    } else if (app_config.equals("patrol")) {// 巡更
                                        startActivity(new Intent(getContext(), SecurityListActivity.class));
                                    } else if (app_config.equals("addrepair")) {// 报修
                                        // The same screen serves both entries and is told apart by
                                        // its title and mode: 1 for the records the teacher has
                                        // submitted here, 2 for the repair side.
                                        RepairRecordActivity.Companion.inVoke((BaseActivity) getContext(), "报修记录", 1);
                                    } else if (app_config.equals("handlerepair")) {// 维修
                                        RepairRecordActivity.Companion.inVoke((BaseActivity) getContext(), "维修记录", 2);
                                    } else if (app_config.equals("studentattendance")) {// 学生考勤
                                        // ClassesActivity is shared by three entries. ClassType 0
                                        // is used here, 1 for the student roster and 2 for
                                        // ranking, and each also passes the clicked config key and
                                        // display name.
                                        Bundle mBundle = new Bundle();
                                        mBundle.putInt("ClassType", 0);
                                        mBundle.putString("ClickConfig", app_config);
                                        mBundle.putString("ClickName", app_name);
                                        startActivity(new Intent(getContext(), ClassesActivity.class).putExtras(mBundle));
                                    } else if (app_config.equals("classmanage")) {// 班级管理
                                        // MyClassActivity is shared by class management (mode 1)
                                        // and face collection (mode 2).
                                        MyClassActivity.Companion.inVoke((BaseActivity) getContext(), 1);
                                    } else if (app_config.equals("facecollection")) {// 人脸采集
                                        MyClassActivity.Companion.inVoke((BaseActivity) getContext(), 2);
                                    } else if (app_config.equals("homework")) {// 学生作业
                                        StudentWorkActivity.Companion.inVoke((BaseActivity) getContext());
                                    } else if (app_config.equals("noticeapprove")) {// 通知审批
                                        ApproveNoticeActivity.Companion.inVoke((BaseActivity) getContext());
                                    } else if (app_config.equals("broadcast")) {// 视频广播
                                        startActivity(new Intent(getContext(), VideoTeacherListActivity.class));
                                    } else if (app_config.equals("studentlist")) {// 学生名册
                                        Bundle mBundle = new Bundle();
                                        mBundle.putInt("ClassType", 1);
                                        mBundle.putString("ClickConfig", app_config);
                                        mBundle.putString("ClickName", app_name);
                                        startActivity(new Intent(getContext(), ClassesActivity.class).putExtras(mBundle));
                                    } else if (app_config.equals("ranking")) {// 成绩排名
                                        Bundle mBundle = new Bundle();
                                        mBundle.putInt("ClassType", 2);
                                        mBundle.putString("ClickConfig", app_config);
                                        mBundle.putString("ClickName", app_name);
                                        startActivity(new Intent(getContext(), ClassesActivity.class).putExtras(mBundle));
                                    } else if (app_config.equals("leave")) {// 请假
                                        HolidayListActivity.goUI(getContext());
                                    } else if (app_config.equals("examination_room")) {// 考场
                                        startActivity(new Intent(getContext(), ExamListActivity.class));
                                    } else if (app_config.equals("leavequery")) {// 请假查询
                                        startActivity(new Intent(getContext(), LeaveRecordListActivity.class));
                                    } else if (app_config.equals("syllabus")) { // 课表
                                        // The same extra value (ScheduleType 1) is used by the
                                        // course header click below, so both paths open the same
                                        // schedule view.
                                        startActivity((new Intent(getContext(), ScheduleActivity.class).putExtra("ScheduleType", 1)));
                                    } else if (app_config.equals("sms_teacher")) {//教工短信
                                        // Teacher and parent SMS use the same list screen; it is
                                        // told apart only by the ClickConfig key ("sms_teacher" or
                                        // "sms_parent") and the name passed in the bundle.
                                        Bundle mBundle = new Bundle();
                                        mBundle.putString("ClickConfig", app_config);
                                        mBundle.putString("ClickName", app_name);
                                        startActivity(new Intent(getContext(), SmsListActivity.class).putExtras(mBundle));
                                    } else if (app_config.equals("sms_parent")) {//家长短信
                                        Bundle mBundle = new Bundle();
                                        mBundle.putString("ClickConfig", app_config);
                                        mBundle.putString("ClickName", app_name);
                                        startActivity(new Intent(getContext(), SmsListActivity.class).putExtras(mBundle));
                                    } else if(app_config.equals("questionnaire")){//问卷调查
                                        StudentQuestionNaireListActivity.goUI(getContext());
                                    } else if (app_config.equals("student_guidance")){//学生指导
                                        startActivity(new Intent(getContext(), DevelopmentMainActivity.class));
                                    } else if (app_config.equals("vote")){//投票
                                        StudentVoteListActivity.goUI(getContext());
                                    }
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://课程跳转
                        // Only the synthetic course header built in SetView carries a "title" key.
                        // The schedule opens only when that title matches the exact string set
                        // there, so changing one string without the other breaks this click.
                        if (jsonObject.has("title")) {
                            try {
                                if (jsonObject.getString("title").equals("今日课表")) {
                                    startActivity((new Intent(getContext(), ScheduleActivity.class).putExtra("ScheduleType", 1)));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                }
            }
        });
    }


    //设置Title
    private void SetTitle() {
        // Reads the school logo URI and name from application-wide statics, which must already be
        // set before the home list loads.
        img_main_school_logo.setImageURI(BaseApplication.Teacher_School_Logo);
        tv_main_school_name.setText(BaseApplication.Teacher_School_Name);
    }


    /**
     * 获取应用列表
     */
    private void GetAppList() {
        // The request goes to the teacher app base URL, and the service parameter selects the
        // endpoint. The signature is computed from the parameters added so far, so it must be
        // added last, after every other parameter.
        RequestParams params = ServiceUrl.GetRequestParams(getContext(), BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Teacher_Index.GetApplicationSet");
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            // Parsing has two levels: ret 200 means the HTTP-level call succeeded, and data.code 0
            // means the service accepted it. Any other value shows the msg from the matching level
            // as a toast.
            private void AnalysisData(JSONObject result) {
                try {
                    int ret = result.getInt("ret");
                    if (ret == 200) {
                        JSONObject mData = result.getJSONObject("data");
                        int code = mData.getInt("code");
                        if (code == 0) {
                            JSONObject mInfo = mData.getJSONObject("info");
                            JSONArray made_list = mInfo.getJSONArray("made_list");
                            JSONArray application_list = mInfo.getJSONArray("application_list");
                            ArrayList<ColumnHolder> mColumnTitleList = new ArrayList<>();
                            ArrayList<ColumnHolder> mColumnUncheckedList = new ArrayList<>();

                            // Each theme becomes a type 0 header keyed by theme_id, and each app
                            // inside it becomes a type 2 unchecked item. The app's identity goes
                            // in ColumnId, which is what PostColumn sends, and its theme_id goes
                            // in ColumnIdentity, which GetColumHolder uses to group it under its
                            // header.
                            for (int i = 0; i < application_list.length(); i++) {
                                JSONObject mTitleObject = application_list.getJSONObject(i);
                                ColumnHolder mTitle = new ColumnHolder();
                                mTitle.setColumnType(0);
                                mTitle.setColumnTitle(mTitleObject.getString("theme_name"));
                                mTitle.setColumnCheck(false);
                                mTitle.setColumnId(mTitleObject.getString("theme_id"));
                                mColumnTitleList.add(mTitle);

                                JSONArray mApp_List = mTitleObject.getJSONArray("list");
                                for (int j = 0; j < mApp_List.length(); j++) {
                                    JSONObject mAPPObject = mApp_List.getJSONObject(j);
                                    ColumnHolder mColumn = new ColumnHolder();
                                    mColumn.setColumnType(2);
                                    mColumn.setColumnTitle(mAPPObject.getString("app_name"));
                                    mColumn.setColumnLogo(mAPPObject.getString("app_icon"));
                                    mColumn.setColumnCheck(false);
                                    mColumn.setColumnId(mAPPObject.getString("identity"));
                                    mColumn.setColumnIdentity(mAPPObject.getString("theme_id"));
                                    mColumnUncheckedList.add(mColumn);
                                }
                            }

                            // made_list holds the apps already on the home screen. They become
                            // type 1 items with ColumnCheck true, kept in their own list in server
                            // order.
                            ArrayList<ColumnHolder> mColumnCheckedList = new ArrayList<>();
                            for (int i = 0; i < made_list.length(); i++) {
                                JSONObject mAPPObject = made_list.getJSONObject(i);
                                ColumnHolder mColumn = new ColumnHolder();
                                mColumn.setColumnType(1);
                                mColumn.setColumnTitle(mAPPObject.getString("app_name"));
                                mColumn.setColumnLogo(mAPPObject.getString("app_icon"));
                                mColumn.setColumnCheck(true);
                                mColumn.setColumnId(mAPPObject.getString("identity"));
                                mColumn.setColumnIdentity(mAPPObject.getString("theme_id"));
                                mColumnCheckedList.add(mColumn);
                            }

                            // All three lists are handed to the dialog, which changes the checked
                            // and unchecked lists in place as the user moves apps.
                            DialogColumn(mColumnTitleList, mColumnCheckedList, mColumnUncheckedList);


                        } else {
                            Toast.makeText(getContext(), mData.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A missing key anywhere in the response stops parsing, and no dialog is
                    // shown.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 应用定制弹窗
     *
     * @param mColumnTitleList     主题标题
     * @param mColumnCheckedList   我的应用
     * @param mColumnUncheckedList 各主题下未选应用
     */
    private void DialogColumn(ArrayList<ColumnHolder> mColumnTitleList, ArrayList<ColumnHolder> mColumnCheckedList, ArrayList<ColumnHolder> mColumnUncheckedList) {

        // The response arrives asynchronously, so the host activity may be gone or finishing by
        // now; showing a dialog on it would fail with a window token error.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // show() is called before setContentView, because AlertDialog installs its own layout when
        // it is first shown and would replace a content view set earlier.
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.dialog_app_customized);
        // The dialog is pinned to the top of the screen at full width, and its height follows its
        // content.
        window.setGravity(Gravity.TOP);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //允许弹窗获取焦点并弹出软键盘
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        //title设置
        SimpleDraweeView img_dialog_app_customiszed_school_logo = (SimpleDraweeView) window.findViewById(R.id.img_dialog_app_customiszed_school_logo);
        AppCompatTextView tv_dialog_app_customiszed_school_name = (AppCompatTextView) window.findViewById(R.id.tv_dialog_app_customiszed_school_name);
        // The dialog header repeats the school logo and name from the same application statics as
        // SetTitle.
        img_dialog_app_customiszed_school_logo.setImageURI(BaseApplication.Teacher_School_Logo);
        tv_dialog_app_customiszed_school_name.setText(BaseApplication.Teacher_School_Name);

        RecyclerView rcyc_column = (RecyclerView) window.findViewById(R.id.rcyc_column);
        // mColumnList is the adapter's backing list. The click handler rebuilds it in place from
        // the three source lists, so the adapter keeps the same list object.
        ArrayList<ColumnHolder> mColumnList = new ArrayList<>();
        final ColumnAdapter mColumnAdapter = new ColumnAdapter(mColumnList, getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 0 (section headers) and type 3 (the edit row) span all four columns, and
                // app items of types 1 and 2 take one column each.
                int mSpan = (mColumnAdapter.getItemViewType(position) == 0 || mColumnAdapter.getItemViewType(position) == 3) ? 4 : 1;
                return mSpan;
            }
        });
        rcyc_column.setLayoutManager(gridLayoutManager);
        rcyc_column.setAdapter(mColumnAdapter);


        mColumnAdapter.setOnItemClickListener(new ColumnAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, ColumnHolder holder) {
                // The first argument is again a kind code: 0 moves the tapped app from "my apps"
                // back to the unchecked pool, 1 moves it into "my apps", and 2 closes the dialog.
                switch (position) {
                    case 0:
                        // The holder is removed from one source list and added to the other, then
                        // the whole display list is regrouped. For example, moving an app out of
                        // "my apps" puts it back under its theme header on the next rebuild.
                        mColumnCheckedList.remove(holder);
                        mColumnUncheckedList.add(holder);
                        mColumnList.clear();
                        mColumnList.addAll(GetColumHolder(mColumnTitleList, mColumnCheckedList, mColumnUncheckedList));
                        mColumnAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // Added apps are appended, so "my apps" keeps the order in which the user
                        // added them, and that is the order PostColumn sends.
                        mColumnCheckedList.add(holder);
                        mColumnUncheckedList.remove(holder);
                        mColumnList.clear();
                        mColumnList.addAll(GetColumHolder(mColumnTitleList, mColumnCheckedList, mColumnUncheckedList));
                        mColumnAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        alertDialog.dismiss();
                        break;
                }
            }
        });

        // The first fill happens after the listener is attached. Until then the adapter was
        // created with the empty list.
        mColumnList.addAll(GetColumHolder(mColumnTitleList, mColumnCheckedList, mColumnUncheckedList));
        mColumnAdapter.notifyDataSetChanged();


        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing by tapping outside or by the close item both end here. With no apps
                // selected, nothing is posted and the home screen keeps its current apps.
                if (mColumnCheckedList.size() == 0) {
                    Toast.makeText(getContext(), "我的应用需要至少有一个存在", Toast.LENGTH_SHORT).show();
                } else {
                    PostColumn(mColumnCheckedList);
                }
            }
        });

    }


    /**
     * 上传设置
     *
     * @param mColumnCheckedList 我的应用
     */
    private void PostColumn(ArrayList<ColumnHolder> mColumnCheckedList) {

        // Joins the identities with commas and no trailing comma. For example, ids "a", "b" and
        // "c" give "a,b,c", and a single id "a" gives "a".
        StringBuffer mRequestBuffer = new StringBuffer();
        for (int i = 0; i < mColumnCheckedList.size(); i++) {
            mRequestBuffer.append(mColumnCheckedList.get(i).getColumnId());
            if (i != mColumnCheckedList.size() - 1) {
                mRequestBuffer.append(",");
            }
        }

        RequestParams params = ServiceUrl.GetRequestParams(getContext(), BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Teacher_Index.SetApplication");
        // An empty list would leave out application_arr entirely. DialogColumn only calls this
        // with at least one app, so the parameter is normally present.
        if (!mRequestBuffer.toString().equals("")) {
            params.addQueryStringParameter("application_arr", mRequestBuffer.toString());
        }
        // Signed after application_arr is added, so the selection is covered by the signature.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    int ret = result.getInt("ret");
                    if (ret == 200) {
                        JSONObject mData = result.getJSONObject("data");
                        int code = mData.getInt("code");
                        // Only a fully accepted save reloads the home grid. Every other outcome,
                        // including network errors, is silent, and the screen keeps its old apps.
                        if (code == 0) {
                            GetTeacherMainList();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        });

    }


    /**
     * 组装显示List数据
     *
     * @param mColumnTitleList     主题标题
     * @param mColumnCheckedList   我的应用
     * @param mColumnUncheckedList 各主题下未选应用
     */
    private ArrayList<ColumnHolder> GetColumHolder(ArrayList<ColumnHolder> mColumnTitleList, ArrayList<ColumnHolder> mColumnCheckedList, ArrayList<ColumnHolder> mColumnUncheckedList) {

        ArrayList<ColumnHolder> mTotalColumnList = new ArrayList<>();

        //我的应用
        ColumnHolder mMYHolder = new ColumnHolder();
        mMYHolder.setColumnType(0);
        mMYHolder.setColumnTitle("我的应用");
        mMYHolder.setColumnCheck(true);
        mMYHolder.setColumnId("0");
        mTotalColumnList.add(mMYHolder);
        mTotalColumnList.addAll(mColumnCheckedList);

        //编辑
        ColumnHolder mEditHolder = new ColumnHolder();
        mEditHolder.setColumnType(3);
        mEditHolder.setColumnTitle("我的应用");
        mEditHolder.setColumnCheck(false);
        mEditHolder.setColumnId("1");
        mTotalColumnList.add(mEditHolder);


        for (int i = 0; i < mColumnTitleList.size(); i++) {
            mTotalColumnList.add(mColumnTitleList.get(i));
            for (int j = 0; j < mColumnUncheckedList.size(); j++) {
                ColumnHolder mApp = mColumnUncheckedList.get(j);
                if (mColumnTitleList.get(i).getColumnId().equals(mApp.getColumnIdentity())){
                    mTotalColumnList.add(mApp);
                }
            }

        }

        return mTotalColumnList;
    }


    /**
     * 获得老师首页列表
     * theme_id        主题id
     * theme_name      主题名称
     * identity        应用标识
     * app_type        0:h5,1插件，2原生;
     * app_config      h5 链接，插件标识，原生标识
     * app_icon        logo
     * app_name        应用名称
     */
    public void GetTeacherMainList() {

        // Returns early when called before ShowView has created the adapter, for example from
        // outside before the view exists; SetView would otherwise fail on a null adapter.
        if (mMainAdapter == null){
            return;
        }

        // The title is refreshed on every reload, so changes to the application statics show up
        // after a save.
        SetTitle();

        RequestParams params = ServiceUrl.GetRequestParams(getContext(), BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Teacher_Index.GetIndex");
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    int ret = result.getInt("ret");
                    if (ret == 200) {
                        JSONObject mData = result.getJSONObject("data");
                        int code = mData.getInt("code");
                        if (code == 0) {
                            JSONObject mInfo = mData.getJSONObject("info");
                            SetView(mInfo);
                        } else {
                            Toast.makeText(getContext(), mData.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } else if (ret == 401) {
                        UserUtils.LoginOut(getContext());
                        // getActivity() can be null if the fragment has been detached by the time
                        // the response arrives.
                        getActivity().onBackPressed();
                        startActivity(new Intent(getContext(), LoginMainActivity.class));
                        Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so any refresh or load-more animation
                // always stops.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }


    private void SetView(JSONObject mInfo) {
        // The list is cleared and the adapter notified before rebuilding, so the adapter never
        // sees stale positions while items are being added.
        mMainList.clear();
        mMainAdapter.notifyDataSetChanged();

        //标题
        TeacherMainHolder mMainTitle = new TeacherMainHolder();
        // The type 0 header always comes first, even if both arrays below are missing.
        mMainTitle.setMainType(0);
        mMainList.add(mMainTitle);

        //中部应用列表
        try {
            JSONArray application_list = mInfo.getJSONArray("application_list");
            for (int i = 0; i < application_list.length(); i++) {
                JSONObject mObject = application_list.getJSONObject(i);
                TeacherMainHolder mMain = new TeacherMainHolder();
                // Each app keeps its raw JSON, which the click listener later reads for app_type,
                // app_name and app_config.
                mMain.setMainType(1);
                mMain.setJsonData(mObject);
                mMainList.add(mMain);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //底部列表
        try {
            JSONArray course_list = mInfo.getJSONArray("course_list");

            // The course header is added only when at least one course exists. It carries a
            // synthetic JSON whose title string must match the check in the click listener.
            if(course_list.length() != 0 ){
                TeacherMainHolder mMainCourceTitle = new TeacherMainHolder();
                mMainCourceTitle.setMainType(2);
                JSONObject mJsonObject = new JSONObject();
                try {
                    mJsonObject.put("title","今日课表");
                    mMainCourceTitle.setJsonData(mJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
              mMainList.add(mMainCourceTitle);
            }



            for (int i = 0; i < course_list.length(); i++) {
                JSONObject mObject = course_list.getJSONObject(i);
                TeacherMainHolder mMain = new TeacherMainHolder();
                // Courses are added as type 3 rows in server order after the header, and each
                // spans the full grid width.
                mMain.setMainType(3);
                mMain.setJsonData(mObject);
                mMainList.add(mMain);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A single notify after the rebuild redraws the whole grid; the header is first, then the
        // apps, then the optional course header and the courses.
        mMainAdapter.notifyDataSetChanged();
    }
}
