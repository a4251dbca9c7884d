/*
 * Shows one class's student entry and exit records for a chosen day, with filters and counts. Once
 * the layout is injected, onViewCreated builds the list, sets the date to today, loads the
 * school-time options and then the records. Each date pick, filter confirm or clear reruns
 * GetInOutTodayList with the current field values. The filter popup is built once and rewired on
 * every show. The four option pickers write their choice into a filter field and reopen the popup
 * so its labels show the new value. Records arrive as JSON and become InOutTodayModel rows with an
 * index letter, sorted with PinyinComparator and drawn by an adapter that shares mSortModelList.
 */
package com.renrinex.parent.inout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.check.StudentEntryExitRecordActivity;
import com.renrinex.parent.inout.adapter.InOutTodayRecordSortAdapter;
import com.renrinex.parent.inout.model.InOutTodayModel;
import com.renrinex.parent.inout.model.PinyinComparator;
import com.renrinex.parent.model.PickerInfo;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.view.sidebar.SideBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 学生出入今日记录
 */
public class InOutTodayFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the class id and onCreate reads it back.
     */
    private static final String CLASSES_ID = "classesid";

    @org.xutils.view.annotation.ViewInject(R.id.ryr_student)
    private RecyclerView ryr_student;
    @org.xutils.view.annotation.ViewInject(R.id.sidebar_student)
    private SideBar sidebar_student;
    @org.xutils.view.annotation.ViewInject(R.id.tv_student_flag_dialog)
    private AppCompatTextView tv_student_flag_dialog;
    @org.xutils.view.annotation.ViewInject(R.id.tv_inout_date)
    private AppCompatTextView tv_inout_date;

    @org.xutils.view.annotation.ViewInject(R.id.lin_search_filter)
    private LinearLayoutCompat lin_search_filter;//筛选的点击区域

    /**
     * Option lists for the four pickers. Index 0 of each is the -99 all entry added by ShowView,
     * and a picker's selected index maps straight into its list.
     */
    private ArrayList<PickerInfo> mSchoolTimeList = new ArrayList<>();
    private ArrayList<PickerInfo> mStudyWayList = new ArrayList<>();
    private ArrayList<PickerInfo> mInOutList = new ArrayList<>();
    private ArrayList<PickerInfo> mStateList = new ArrayList<>();

    /**
     * Rows shown by the adapter. The adapter is built on this same list object, so code changes it
     * in place and then notifies rather than replacing it.
     */
    private ArrayList<InOutTodayModel> mSortModelList = new ArrayList<>();
    private PinyinComparator mPinyinComparator;

    private InOutTodayRecordSortAdapter mAdapter;

    private PopupWindow mPopupWindowFilter;

    /**
     * ClassesId comes from the arguments; RecordTime holds the yyyy-MM-dd date sent as select_date
     * and is empty after a clear.
     */
    private String ClassesId = "";
    private String RecordTime = "";
    /**
     * Counts from the statistics object of the last successful response, kept as strings and only
     * shown in the filter popup; clear resets them all to 0.
     */
    private String total_nums = "0";
    private String total_run = "0";
    private String total_stay = "0";
    private String in_times = "0";
    private String in_times_normal = "0";
    private String in_times_unnormal = "0";
    private String out_times = "0";
    private String out_times_normal = "0";
    private String out_times_unnormal = "0";
    /**
     * Current filter codes sent with every request. -99 selects all, and the picker callbacks
     * replace them with the id of the picked item.
     */
    private String school_time_id = "-99";//-99-全部，其他-具体时段
    private String study_way = "-99";//-99-全部，1-走读，0-住读
    private String in_out = "-99";//-99-全部，0-进校，1-出校
    private String state = "-99";//-99-全部，1-正常，0-异常

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param classes_id Parameter 1
     * @return A new instance of fragment InOutTodayFragment.
     */
    public static InOutTodayFragment newInstance(String classes_id) {
        // The id travels in the arguments Bundle, so onCreate can still read it when the system
        // recreates the fragment through the empty constructor.
        InOutTodayFragment fragment = new InOutTodayFragment();
        Bundle args = new Bundle();
        args.putString(CLASSES_ID, classes_id);
        fragment.setArguments(args);
        return fragment;
    }

    public InOutTodayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getString returns null when the key is absent, so ClassesId can become null
            // even though it starts as an empty string.
            ClassesId = getArguments().getString(CLASSES_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_in_out_today, container, false);
        // Binds the @ViewInject fields and the @Event click handlers to this layout. ShowView uses
        // those fields, so this must run before onViewCreated.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: ShowView sets RecordTime to today and creates mAdapter and
        // mPinyinComparator, and the records request and its callback use all three.
        ShowView();
        getInOutTodayFilterTime();
        GetInOutTodayList();
    }

    //=============================================================================
    //显示状态：显示列表方法
    private void ShowView() {
        // Clearing first keeps the fixed options from being added twice if the view is created
        // again for the same fragment instance.
        mSchoolTimeList.clear();
        mStudyWayList.clear();
        mInOutList.clear();
        mStateList.clear();
        // Only the all entry is added here; the real school-time options are appended later, when
        // getInOutTodayFilterTime succeeds.
        mSchoolTimeList.add(new PickerInfo("-99","全部/时段",new JSONObject()));
        mStudyWayList.add(new PickerInfo("-99","全部/走读/住读",new JSONObject()));
        mStudyWayList.add(new PickerInfo("1","走读",new JSONObject()));
        mStudyWayList.add(new PickerInfo("0","住读",new JSONObject()));
        mInOutList.add(new PickerInfo("-99","全部/进校/出校",new JSONObject()));
        mInOutList.add(new PickerInfo("0","进校",new JSONObject()));
        mInOutList.add(new PickerInfo("1","出校",new JSONObject()));
        mStateList.add(new PickerInfo("-99","全部/正常/异常",new JSONObject()));
        mStateList.add(new PickerInfo("1","正常",new JSONObject()));
        mStateList.add(new PickerInfo("0","异常",new JSONObject()));
        setTodaySearch();
        mPinyinComparator = new PinyinComparator();
        sidebar_student.setTextView(tv_student_flag_dialog);
        // mSortModelList is not cleared in this method, so this sort only has work to do when rows
        // remain from an earlier view.
        Collections.sort(mSortModelList, mPinyinComparator);
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ryr_student.setLayoutManager(mLinearLayoutManager);
        ryr_student.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(getContext(), R.color.line_divider)));
        mAdapter = new InOutTodayRecordSortAdapter(mSortModelList, getContext());
        ryr_student.setAdapter(mAdapter);
        sidebar_student.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // A result of -1 is treated as no matching row and ignored; otherwise that row is
                // scrolled to the top with zero offset.
                if (position != -1) {
                    mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        mAdapter.setOnItemClickListener(new InOutTodayRecordSortAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The click position indexes mSortModelList directly, because the adapter displays
                // that same list in that order.
                InOutTodayModel mInOutTodayModel = mSortModelList.get(position);
                JSONObject json = mInOutTodayModel.getJsonData();
                try {
                    // Opens the student's record screen using student_id from the row's raw JSON.
                    // If the key is absent, the JSONException is only logged and nothing opens.
                    StudentEntryExitRecordActivity.GetIntent(getContext(), json.getString("student_id"), "", mInOutTodayModel.getStudentName(), "出入记录");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取出入校信息的时间段筛选
    private void getInOutTodayFilterTime() {

        HashMap<String,String> params = new HashMap<>();
        // Asks for the school-time periods of this class; the answer fills the time picker, not
        // the record list.
        params.put("service","Teacher_ClassLeave.GetSchoolTime");//接口路由
        params.put("class_id", ClassesId);
        NetUtils.post(getActivity(), BaseApplication.Teacher_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Expects info.list. Each element's id and name become a picker option, with
                    // the whole element kept as its data. Options follow the all entry, and a
                    // parse error stops the loop, keeping the options added so far.
                    JSONObject json = new JSONObject(result.toString()).getJSONObject("info");
                    JSONArray array = json.getJSONArray("list");
                    for (int i = 0;i<array.length();i++){
                        mSchoolTimeList.add(new PickerInfo(array.getJSONObject(i).getString("id"),array.getJSONObject(i).getString("name"),array.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // On error only a toast appears, so mSchoolTimeList keeps just the all entry that
                // ShowView added.
                Toast.makeText(x.app(),error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    //获取出入校信息
    private void GetInOutTodayList() {
        // Shows the dialog inherited from the base class; onFinish below dismisses it.
        dialog.show();

        HashMap<String,String> params = new HashMap<>();
        params.put("service","Teacher_ClassLeave.GetGoExitDate");//接口路由
        params.put("class_id",ClassesId);
        // Every filter is sent on every call, including -99 codes and RecordTime, so one request
        // always carries the whole current filter state.
        params.put("select_date",RecordTime);
        params.put("school_time_id",school_time_id);
        params.put("study_way",study_way);
        params.put("in_out",in_out);
        params.put("state",state);
        NetUtils.post(getActivity(), BaseApplication.Teacher_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject json = new JSONObject(result.toString()).getJSONObject("info");
                    //数量统计
                    JSONObject json_statistics = json.getJSONObject("statistics");
                    // All nine counts are read before the list is touched. A missing key throws,
                    // the catch below logs it, counts already assigned keep their new values and
                    // the list stays as it was.
                    total_nums = json_statistics.getString("total_nums");
                    total_run = json_statistics.getString("total_run");
                    total_stay = json_statistics.getString("total_stay");
                    in_times = json_statistics.getString("in_times");
                    in_times_normal = json_statistics.getString("in_times_normal");
                    in_times_unnormal = json_statistics.getString("in_times_unnormal");
                    out_times = json_statistics.getString("out_times");
                    out_times_normal = json_statistics.getString("out_times_normal");
                    out_times_unnormal = json_statistics.getString("out_times_unnormal");
                    //数据
                    mSortModelList.clear();
                    // Emptying the list and notifying before parsing keeps the adapter in step
                    // with the list while the rows are rebuilt.
                    mAdapter.notifyDataSetChanged();
                    JSONArray array = json.getJSONArray("exit_list");
                    for (int i = 0;i<array.length();i++){
                        JSONObject jsonObject = array.getJSONObject(i);
                        InOutTodayModel model = new InOutTodayModel();
                        model.setStudentName(jsonObject.getString("name"));
                        model.setJsonData(jsonObject);
                        //取姓名索引的首字母
                        String str = "#";
                        // JSONObject.NULL equals null, so a JSON null name_index, like an empty
                        // one, leaves the letter as #. A missing name_index key makes get throw
                        // and ends the parsing.
                        if (!jsonObject.get("name_index").equals(null) && jsonObject.getString("name_index").length() > 0){
                            str = jsonObject.getString("name_index").substring(0, 1).toUpperCase();
                        }
                        //正则表达式，判断首字母是否是英文字
                        if (str.matches("[A-Z]")){
                            model.setLetters(str.toUpperCase());
                        }else {
                            model.setLetters("#");
                        }
                        mSortModelList.add(model);
                    }
                    // Sorts with PinyinComparator once every row is in, then redraws once.
                    Collections.sort(mSortModelList, mPinyinComparator);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // On failure the list and counts keep whatever the last successful load left.
                Toast.makeText(x.app(),error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    //选择时间的监听事件
    @Event(value = {R.id.lin_date},type = View.OnClickListener.class)
    private void onClickDate(View view){
        // Bound to the lin_date view through @Event during the inject call in onCreateView.
        ShowTimePickerView();
    }

    //时间选择器
    private void ShowTimePickerView(){
        TimePickerView pvTime = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The builder below enables only the year, month and day columns. The picked date
                // is formatted as yyyy-MM-dd, shown, stored in RecordTime, and the records reload
                // with the other filters unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                RecordTime = sdf.format(date);
                tv_inout_date.setText(RecordTime);
                //重新加载出入校记录
                GetInOutTodayList();
            }
        }).setType(new boolean[]{true,true,true,false,false,false}).setTitleText("出入记录时间").setDividerColor(ContextCompat.getColor(getContext(),R.color.line_divider)).setTextColorCenter(ContextCompat.getColor(getContext(),R.color.front_black)).setContentTextSize(20).build();
        // A new picker is built on each tap, so no picker state carries over between taps.
        pvTime.show();
    }

    //显示当前日期
    private void setTodaySearch(){
        // Uses the device's current date and default time zone for the first select_date, before
        // any picker is used.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        RecordTime = sdf.format(Calendar.getInstance().getTime());
        tv_inout_date.setText(RecordTime);
    }

    //==========================================================================
    //搜索
    @Event(value = {R.id.lin_search_filter},type = View.OnClickListener.class)
    private void onClickSearchFilter(View view){
        showPopupWindowFilter();
    }

    //点击搜索的筛选
    private void showPopupWindowFilter(){
        // Built once and reused. Every call below rebinds the listeners and refreshes the texts
        // from the current fields, so the popup always reflects the latest state.
        if (mPopupWindowFilter==null){
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_inout_search_filter,null,false);
            //顶层布局
            mPopupWindowFilter = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindowFilter.setOutsideTouchable(true);
        }
        //时段
        LinearLayout lin_inout_time = (LinearLayout) mPopupWindowFilter.getContentView().findViewById(R.id.lin_inout_time);
        lin_inout_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter row closes the popup before opening its picker; the picker's
                // callback reopens the popup with the new label.
                mPopupWindowFilter.dismiss();
                showSchoolTimePickerView();
            }
        });
        //就读方式:走读、住读
        LinearLayout lin_inout_home = (LinearLayout) mPopupWindowFilter.getContentView().findViewById(R.id.lin_inout_home);
        lin_inout_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowFilter.dismiss();
                showStudyWayPickerView();
            }
        });
        //出校进校
        LinearLayout lin_inout_inout = (LinearLayout) mPopupWindowFilter.getContentView().findViewById(R.id.lin_inout_inout);
        lin_inout_inout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowFilter.dismiss();
                showInOutPickerView();
            }
        });
        //正常异常
        LinearLayout lin_inout_yesno = (LinearLayout) mPopupWindowFilter.getContentView().findViewById(R.id.lin_inout_yesno);
        lin_inout_yesno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowFilter.dismiss();
                showStatePickerView();
            }
        });
        //总数
        TextView tv_inout_num_all = (TextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_num_all);
        // The counts reflect the last successful load, not filter choices made since; they change
        // only after a reload.
        tv_inout_num_all.setText(total_nums);
        //走读
        TextView tv_inout_num_home = (TextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_num_home);
        tv_inout_num_home.setText(total_run);
        //住读
        TextView tv_inout_num_school = (TextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_num_school);
        tv_inout_num_school.setText(total_stay);
        //进校总次数
        TextView tv_inout_num_in_all = (TextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_num_in_all);
        tv_inout_num_in_all.setText(in_times);
        //进校正常次数
        TextView tv_inout_num_in_yes = (TextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_num_in_yes);
        tv_inout_num_in_yes.setText(in_times_normal);
        //进校异常次数
        TextView tv_inout_num_in_no = (TextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_num_in_no);
        tv_inout_num_in_no.setText(in_times_unnormal);
        //出校总次数
        TextView tv_inout_num_out_all = (TextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_num_out_all);
        tv_inout_num_out_all.setText(out_times);
        //出校正常次数
        TextView tv_inout_num_out_yes = (TextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_num_out_yes);
        tv_inout_num_out_yes.setText(out_times_normal);
        //出校异常次数
        TextView tv_inout_num_out_no = (TextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_num_out_no);
        tv_inout_num_out_no.setText(out_times_unnormal);
        //时段
        TextView tv_inout_time = (TextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_time);
        // Matches the current id against the loaded options. If none matches, for example because
        // the time list failed to load, the label keeps its previous text.
        for (int i = 0;i<mSchoolTimeList.size();i++){
            if (school_time_id.equals(mSchoolTimeList.get(i).getPickerId())){
                tv_inout_time.setText(mSchoolTimeList.get(i).getPickerViewText());
            }
        }
        //就读方式
        TextView tv_inout_home = (TextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_home);
        // These labels repeat the fixed picker texts from ShowView. A code outside -99, 1 and 0
        // leaves the text as it was.
        if (study_way.equals("-99")){
            tv_inout_home.setText("全部/走读/住读");
        }else if (study_way.equals("1")){
            tv_inout_home.setText("走读");
        }else if (study_way.equals("0")){
            tv_inout_home.setText("住读");
        }
        //出校进校
        TextView tv_inout_inout = (TextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_inout);
        // Same mapping as the in_out picker list: 0 is entering and 1 is leaving.
        if (in_out.equals("-99")){
            tv_inout_inout.setText("全部/进校/出校");
        }else if (in_out.equals("0")){
            tv_inout_inout.setText("进校");
        }else if (in_out.equals("1")){
            tv_inout_inout.setText("出校");
        }
        //正常异常
        TextView tv_inout_yesno = (TextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_yesno);
        // Same mapping as the state picker list: 1 is normal and 0 is abnormal.
        if (state.equals("-99")){
            tv_inout_yesno.setText("全部/正常/异常");
        }else if (state.equals("1")){
            tv_inout_yesno.setText("正常");
        }else if (state.equals("0")){
            tv_inout_yesno.setText("异常");
        }
        //搜索筛选的关闭、清空、确定按钮
        AppCompatTextView tv_inout_search_filter_close = (AppCompatTextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_search_filter_close);
        AppCompatTextView tv_inout_search_filter_clear = (AppCompatTextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_search_filter_clear);
        AppCompatTextView tv_inout_search_filter_ok = (AppCompatTextView) mPopupWindowFilter.getContentView().findViewById(R.id.tv_inout_search_filter_ok);
        tv_inout_search_filter_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowFilter.dismiss();
            }
        });
        tv_inout_search_filter_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the counts and all four filters to -99 and empties RecordTime, then
                // reloads with those values.
                mPopupWindowFilter.dismiss();
                //时间为空
                RecordTime = "";
                total_nums = "0";
                total_run = "0";
                total_stay = "0";
                in_times = "0";
                in_times_normal = "0";
                in_times_unnormal = "0";
                out_times = "0";
                out_times_normal = "0";
                out_times_unnormal = "0";
                school_time_id = "-99";//全部时段
                study_way = "-99";//0-住读，1-走读
                in_out = "-99";//0-进校，1-出校
                state = "-99";//1-正常，0-异常
                GetInOutTodayList();
            }
        });
        tv_inout_search_filter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker choices already wrote the filter fields, so ok only reloads with
                // them.
                mPopupWindowFilter.dismiss();
                //按筛选项重新加载
                GetInOutTodayList();
            }
        });
        // Acts as a toggle: a tap on the filter area while the popup is shown closes it; otherwise
        // it drops down under lin_search_filter with no offset.
        if (mPopupWindowFilter.isShowing()){
            mPopupWindowFilter.dismiss();
        }else {
            mPopupWindowFilter.showAsDropDown(lin_search_filter, 0, 0);
        }
    }

    //时段选择器
    private void showSchoolTimePickerView(){
        OptionsPickerView pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                school_time_id = mSchoolTimeList.get(options1).getPickerId();
                // Reopening the popup refreshes the time label to the new choice; nothing reloads
                // until ok is pressed.
                showPopupWindowFilter();
            }
        }).setTitleText("选择时段").setDividerColor(ContextCompat.getColor(getContext(), R.color.line_divider)).setTextColorCenter(ContextCompat.getColor(getContext(),R.color.front_black)).setContentTextSize(20).build();
        // The list is read at this moment, so options that arrive from the server later appear the
        // next time the picker opens.
        pvOptions.setPicker(mSchoolTimeList);//单级选择器
        pvOptions.show();
    }
    //就读方式选择器
    private void showStudyWayPickerView(){
        OptionsPickerView pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                study_way = mStudyWayList.get(options1).getPickerId();
                // Reopens the popup so the study-way label shows the choice; the reload waits for
                // ok.
                showPopupWindowFilter();
            }
        }).setTitleText("选择就读方式").setDividerColor(ContextCompat.getColor(getContext(), R.color.line_divider)).setTextColorCenter(ContextCompat.getColor(getContext(),R.color.front_black)).setContentTextSize(20).build();
        pvOptions.setPicker(mStudyWayList);//单级选择器
        pvOptions.show();
    }
    //进出校类型选择器
    private void showInOutPickerView(){
        OptionsPickerView pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                in_out = mInOutList.get(options1).getPickerId();
                // Reopens the popup so the entry or exit label shows the choice; the reload waits
                // for ok.
                showPopupWindowFilter();
            }
        }).setTitleText("选择进出校类型").setDividerColor(ContextCompat.getColor(getContext(), R.color.line_divider)).setTextColorCenter(ContextCompat.getColor(getContext(),R.color.front_black)).setContentTextSize(20).build();
        pvOptions.setPicker(mInOutList);//单级选择器
        pvOptions.show();
    }
    //出入状态选择器
    private void showStatePickerView(){
        OptionsPickerView pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                state = mStateList.get(options1).getPickerId();
                // Reopens the popup so the state label shows the choice; the reload waits for ok.
                showPopupWindowFilter();
            }
        }).setTitleText("选择出入状态类型").setDividerColor(ContextCompat.getColor(getContext(), R.color.line_divider)).setTextColorCenter(ContextCompat.getColor(getContext(),R.color.front_black)).setContentTextSize(20).build();
        pvOptions.setPicker(mStateList);//单级选择器
        pvOptions.show();
    }
}
