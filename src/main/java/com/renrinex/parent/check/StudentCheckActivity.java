/*
 * Teacher-side attendance screen for one class: a month calendar picks a day, and that day's
 * students are listed in a normal tab and an abnormal tab. onCreate runs ShowView to wire the
 * calendar pager, the student list and the letter side bar, then loads the current day through
 * GetCheckData. GetCheckData posts a signed request and uses the response to refill the calendar
 * marks, the teacher remark, both student lists and the list of leave reasons, then shows the
 * normal tab. Tapping students toggles their selection and switches the bottom button between
 * submitting abnormal attendance (reason dialog, then PostAttendance) and deleting it
 * (DeleteAttendance). Both of those reload the same day through the shared mDate when the server
 * reports success.
 */
package com.renrinex.parent.check;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.check.adapter.AttendanceTypeAdapter;
import com.renrinex.parent.check.adapter.StudentCheckAdapter;
import com.renrinex.parent.inout.InOutActivity;
import com.renrinex.parent.utils.DisplayUtil;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.view.sidebar.PinyinComparator;
import com.renrinex.parent.view.sidebar.SideBar;
import com.renrinex.parent.view.sidebar.SortModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 * 学生考勤
 * */
@ContentView(R.layout.activity_student_check)
public class StudentCheckActivity extends BaseActivity {

    /**
     * Tag for every Log.d call in this screen, including the logging of raw server responses.
     */
    private String TAG = StudentCheckActivity.class.getName();

    /**
     * Filled from the start intent in ShowView. ClassesId is sent as class_id when loading and
     * submitting, and it is passed to the in/out record screen together with ClassesName.
     */
    private String ClassesId = "", ClassesName = "", ClickName = "";

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;    //出入记录

    /*日历*/
    @ViewInject(R.id.mp_check)
    private MonthPager mp_check;

    /**
     * Created in ShowView. GetCheckData replaces its mark data after each successful load.
     */
    private CalendarViewAdapter calendarAdapter;
    private OnSelectDateListener onSelectDateListener;
    /**
     * Month the header shows. It changes on pager page selection, on a day tap and on
     * initCurrentDate, and GetCheckData passes it back to the adapter when it redraws the marks.
     */
    private CalendarDate currentDate;
    /**
     * Re-read from the adapter on every page selection rather than kept as a fixed snapshot.
     */
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();
    /**
     * Day in yyyy-MM-dd form. GetCheckData sets it before its request goes out, and PostAttendance
     * and DeleteAttendance send it as select_date, so they act on the last requested day even if
     * that load failed.
     */
    private String mDate = "";//当前选择日期

    @ViewInject(R.id.tv_check_selected)
    private AppCompatTextView tv_check_selected;        //当前选择日期

    @ViewInject(R.id.tv_attendance_yes)
    private AppCompatTextView tv_attendance_yes;      //考勤正常
    @ViewInject(R.id.tv_attendance_no)
    private AppCompatTextView tv_attendance_no;        //考勤异常

    /*自定义Bar*/
    @ViewInject(R.id.sidebar_letter)
    private SideBar sidebar_letter;
    @ViewInject(R.id.tv_letter_flag_dialog)
    private AppCompatTextView tv_letter_flag_dialog;

    @ViewInject(R.id.ryr_attendance)
    private RecyclerView ryr_attendance;
    /**
     * Built over mCheckList itself, so refilling that list and calling notifyDataSetChanged is how
     * the visible rows change.
     */
    private StudentCheckAdapter mStudentCheckAdapter;

    /**
     * List shown by the adapter, a copy of either mCheckYList or mCheckNList made by
     * BtnAttendance. The copy holds the same SortModel objects, so toggling a row's check flag
     * also changes the entry in the source list.
     */
    private ArrayList<SortModel> mCheckList = new ArrayList<>();//考勤名单
    /**
     * Students of the normal tab and of the abnormal tab. Both are rebuilt from y_record and
     * n_record on each successful load, and every entry starts unchecked.
     */
    private ArrayList<SortModel> mCheckYList = new ArrayList<>();
    private ArrayList<SortModel> mCheckNList = new ArrayList<>();

    /**
     * Sorts both tab lists after a load so that rows line up with the side bar letters.
     */
    private PinyinComparator pinyinComparator = new PinyinComparator();

    @ViewInject(R.id.tv_attendance_ok)
    private AppCompatTextView tv_attendance_ok;        //提交或删除异常考勤

    /**
     * Visible only when the loaded day carries a non-empty remarks string.
     */
    @ViewInject(R.id.lin_check_message)
    private LinearLayout lin_check_message;        //老师的留言
    @ViewInject(R.id.tv_check_message)
    private AppCompatTextView tv_check_message;



    /**
     * Extras of the start intent. ShowView reads them without a null check, so the activity has to
     * be started with an extras bundle, while missing keys fall back to empty strings.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ShowView has to run first. It creates calendarAdapter and mStudentCheckAdapter, which
        // the load callback started by initCurrentDate updates.
        ShowView();
        initCurrentDate();
    }

    /**
     * The xUtils Event annotation routes clicks on every listed view id into this method, which
     * dispatches on the clicked id.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.tv_bar_back, R.id.tv_bar_right, R.id.tv_bar_today,
                    R.id.img_month_left, R.id.img_month_right,
                    R.id.tv_attendance_yes, R.id.tv_attendance_no,
                    R.id.tv_check_monitor, R.id.lin_check_message})
    private void ClickListener(View view) {
        switch (view.getId()) {
            case R.id.tv_bar_back://返回

                onBackPressed();

                break;
            case R.id.tv_bar_right://出入记录

                // Opens the in/out record screen for the same class id and name.
                InOutActivity.GetIntent(this, ClassesId, ClassesName);

                break;
            case R.id.tv_bar_today://今天

                // Sets the header back to the current month and reloads the current day. The pager
                // page is not moved here.
                initCurrentDate();

                break;
            case R.id.img_month_left://上一月

                // Steps the month pager by one page in either direction. The page listener then
                // updates the header, but no data is loaded until a day is tapped.
                mp_check.setCurrentItem(mp_check.getCurrentPosition() - 1);

                break;
            case R.id.img_month_right://下一月

                mp_check.setCurrentItem(mp_check.getCurrentPosition() + 1);

                break;
            case R.id.tv_attendance_yes://正常

                // Type 0 shows the normal list and type 1 the abnormal list. See BtnAttendance.
                BtnAttendance(0);

                break;
            case R.id.tv_attendance_no://异常

                BtnAttendance(1);

                break;
            case R.id.tv_check_monitor:


                break;
            case R.id.lin_check_message://考勤老师留言


                break;
        }
    }


    private void ShowView() {
        mBundle = getIntent().getExtras();

        // Each key defaults to an empty string when absent. An empty ClassesId is still sent as
        // class_id.
        ClassesId = mBundle.getString("ClassesId", "");
        ClassesName = mBundle.getString("ClassesName", "");
        ClickName = mBundle.getString("ClickName", "");

        tv_bar_title.setText("选择学生");
        tv_bar_right.setText("出入记录");

        // A tapped day loads that day's data. A tapped day belonging to a neighbouring month makes
        // the pager scroll by the reported offset.
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                mp_check.selectOtherMonth(offset);
            }
        };

        // Calendar height is 270 dp, converted to pixels for the current screen density.
        mp_check.setViewHeight(DisplayUtil.dpToPx(this, 270));
        // Custom day cell built from item_calendar_check. The adapter uses it to draw every day of
        // the month pages.
        CheckDayView checkDayView=new CheckDayView(this,R.layout.item_calendar_check);
        // Month mode with weeks starting on Sunday.
        calendarAdapter = new CalendarViewAdapter(
                this,
                onSelectDateListener,
                CalendarAttr.CalendarType.MONTH,
                CalendarAttr.WeekArrayType.Sunday,
                checkDayView);

        // Starts with no marked days. GetCheckData later sets one entry per date in date_list.
        HashMap<String, String> markData = new HashMap<>();

        calendarAdapter.setMarkData(markData);
        mp_check.setAdapter(calendarAdapter);
        // Opens on the page the library treats as the current month.
        mp_check.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        mp_check.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is sqrt(max(0, 1 - |position|)). The centred page (0) is fully opaque, a
                // page half off screen (0.5) gets about 0.71, and anything a full page away or
                // more gets 0.
                page.setAlpha((float) Math.sqrt(Math.max(0, 1 - Math.abs(position))));

            }
        });

        mp_check.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The adapter reuses a small set of month views, so the page position is reduced
                // modulo their count. With 3 views, position 1000 maps to 1000 % 3 = 1.
                currentCalendars = calendarAdapter.getPagers();
                if (currentCalendars.get(position % currentCalendars.size()) != null) {
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    currentDate = date;
                    // Only the year and month are shown. Unlike a day tap, changing page does not
                    // reload attendance.
                    tv_check_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
                }
            }
        });

        ryr_attendance.setLayoutManager(new LinearLayoutManager(this));
        // Thin line_divider-coloured separator between student rows.
        ryr_attendance.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));

        mStudentCheckAdapter = new StudentCheckAdapter(mCheckList, this);
        ryr_attendance.setAdapter(mStudentCheckAdapter);

        mStudentCheckAdapter.setOnItemClickListener(new StudentCheckAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Flips the tapped student's selection, then recomputes the bottom button from the
                // whole list.
                mCheckList.get(position).setCheck(!mCheckList.get(position).isCheck());

                mStudentCheckAdapter.notifyDataSetChanged();

                // isOK ends true if any row is checked.
                boolean isOK = false;//提交异常考勤按钮是否显示
                // type is overwritten on every pass, so it reflects only the last row's data,
                // whether or not that row is checked. For rows [A without leave_type, B with
                // leave_type] it ends as 1 and the button offers deletion. It stays -1 only for an
                // empty list.
                int type = -1;//0=没有考勤，1=有考勤，控制显示异常考勤或者删除异常考勤

                for (int i = 0; i < mCheckList.size(); i++) {
                    SortModel model = mCheckList.get(i);
                    if (model.isCheck()) {
                        isOK = true;
                    }
                    if (model.getJsonInfo().has("leave_type")) {
                        type = 1;
                    } else {
                        type = 0;
                    }
                }

                // Each branch also swaps which click handler the bottom button calls. The default
                // branch leaves the previous text and handler in place.
                switch (type) {
                    case 0:
                        tv_attendance_ok.setText("提交异常考勤");
                        tv_attendance_ok.setOnClickListener(mOnClickListenerSubmit);
                        break;
                    case 1:
                        tv_attendance_ok.setText("删除异常考勤");
                        tv_attendance_ok.setOnClickListener(mOnClickListenerDelete);
                        break;
                    default:
                        break;
                }

                // With nothing selected the button is hidden and its handler removed, so the
                // submit and delete paths only run while at least one student is checked.
                if (isOK) {
                    tv_attendance_ok.setVisibility(View.VISIBLE);
                } else {
                    tv_attendance_ok.setVisibility(View.GONE);
                    tv_attendance_ok.setOnClickListener(null);
                }

            }
        });

        // The side bar shows the touched letter in the floating text view.
        sidebar_letter.setTextView(tv_letter_flag_dialog);
        sidebar_letter.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {

                // Looks up the first row whose group letter equals the touched letter. -1 means no
                // such row, and the list then stays where it is.
                int position = mStudentCheckAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    ryr_attendance.getLayoutManager().scrollToPosition(position);
                }
            }
        });

    }

    /**
     * Attached to the bottom button by the item-click logic when the list's rows carry no
     * leave_type. It opens the reason dialog.
     */
    private View.OnClickListener mOnClickListenerSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            DialogAttendanceSubmit();
        }
    };

    /**
     * Attached instead when the list's rows carry a leave_type. It deletes the selected students'
     * abnormal records directly, without confirmation.
     */
    private View.OnClickListener mOnClickListenerDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            DeleteAttendance();
        }
    };

    /**
     * Reason entries from record_type, each read for name and unit by the dialog. They are rebuilt
     * on every successful load.
     */
    private ArrayList<JSONObject> mAttendanceTypeList=new ArrayList<>();//请假理由列表

    private void DialogAttendanceSubmit() {

        // Showing a dialog on a finishing activity fails, so the dialog is skipped then.
        if (isFinishing()) {
            return;
        }

        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        mDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window is styled, so that getWindow and setContentView
        // act on a live window with the custom layout.
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.dialog_attendance_submit);
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing these flags and asking for a visible soft input lets the remark EditText in the
        // custom layout take focus and raise the keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        AppCompatTextView tv_attendance_cancel = (AppCompatTextView) window.findViewById(R.id.tv_attendance_cancel);
        tv_attendance_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDialog.dismiss();
            }
        });

        AppCompatTextView tv_attendance_submit = (AppCompatTextView) window.findViewById(R.id.tv_attendance_submit);

        final EditText edit_attendance_remark = (EditText) window.findViewById(R.id.edit_attendance_remark);//备注

        final LinearLayout lin_attendance_unit = (LinearLayout) window.findViewById(R.id.lin_attendance_unit);
        final AppCompatTextView tv_attendance_type_title = (AppCompatTextView) window.findViewById(R.id.tv_attendance_type_title);
        AppCompatImageView img_attendance_unit_add = (AppCompatImageView) window.findViewById(R.id.img_attendance_unit_add);
        final AppCompatTextView tv_attendance_unit_num = (AppCompatTextView) window.findViewById(R.id.tv_attendance_unit_num);
        AppCompatImageView img_attendance_unit_minus = (AppCompatImageView) window.findViewById(R.id.img_attendance_unit_minus);
        final AppCompatTextView tv_attendance_unit = (AppCompatTextView) window.findViewById(R.id.tv_attendance_unit);

        // Plus button: parses the shown count and adds one. There is no upper bound, and parsing
        // assumes the text is numeric.
        img_attendance_unit_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(tv_attendance_unit_num.getText().toString());
                num = num + 1;
                tv_attendance_unit_num.setText(String.valueOf(num));
            }
        });

        img_attendance_unit_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(tv_attendance_unit_num.getText().toString());
                // Minus button stops at 1, so the submitted count is never below 1 once a reason
                // has set it to "1".
                if (num == 1) {
                    return;
                }
                num = num - 1;
                tv_attendance_unit_num.setText(String.valueOf(num));
            }
        });

        RecyclerView ryr_attendance_type = (RecyclerView) window.findViewById(R.id.ryr_attendance_type);
        ryr_attendance_type.setLayoutManager(new GridLayoutManager(mDialog.getContext(), 4));
        ryr_attendance_type.addItemDecoration(new SpacesItemDecoration(5, 5, ContextCompat.getColor(this, R.color.front_white)));

        // The dialog list holds the same JSONObjects as mAttendanceTypeList, so writing
        // check=false here also clears any choice left over from an earlier dialog.
        final ArrayList<JSONObject> mDialogAttendanceTypeList = new ArrayList<>();
        for (int i = 0; i < mAttendanceTypeList.size(); i++) {
            JSONObject jsonObject = mAttendanceTypeList.get(i);
            try {
                jsonObject.put("check", false);
                mDialogAttendanceTypeList.add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final AttendanceTypeAdapter mAttendanceTypeAdapter = new AttendanceTypeAdapter(mDialogAttendanceTypeList, mDialog.getContext());
        ryr_attendance_type.setAdapter(mAttendanceTypeAdapter);
        // Single choice: every entry is unchecked, then the tapped one is checked. The unit row
        // then shows that reason's name and unit and resets the count to 1.
        mAttendanceTypeAdapter.setOnItemClickListener(new AttendanceTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                for (int i = 0; i < mDialogAttendanceTypeList.size(); i++) {
                    JSONObject jsonObject = mDialogAttendanceTypeList.get(i);
                    try {
                        jsonObject.put("check", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    mDialogAttendanceTypeList.get(position).put("check", true);
                    mAttendanceTypeAdapter.notifyDataSetChanged();
                    lin_attendance_unit.setVisibility(View.VISIBLE);
                    tv_attendance_type_title.setText(mDialogAttendanceTypeList.get(position).getString("name"));
                    tv_attendance_unit_num.setText("1");
                    tv_attendance_unit.setText(mDialogAttendanceTypeList.get(position).getString("unit"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        tv_attendance_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String leaveType = "";
                // The first checked entry's name becomes leaveType. An empty result means no
                // reason was picked.
                for (int i = 0; i < mDialogAttendanceTypeList.size(); i++) {
                    JSONObject jsonObject = mDialogAttendanceTypeList.get(i);
                    try {
                        if (jsonObject.getBoolean("check")) {
                            leaveType = jsonObject.getString("name");
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Without a reason the dialog stays open and only a toast is shown.
                if (leaveType.equals("")) {
                    Toast.makeText(StudentCheckActivity.this, "请选择异常考勤理由", Toast.LENGTH_SHORT).show();
                    return;
                }
                mDialog.dismiss();

                // The count is read as text. PostAttendance parses it back to an int for the
                // request.
                String num=tv_attendance_unit_num.getText().toString();
                String leaveReason=edit_attendance_remark.getText().toString();

                PostAttendance(leaveType,num,leaveReason);
            }
        });

    }

    /**
     * Adds an abnormal attendance record for every checked student on mDate. Success reloads the
     * day, and every outcome closes the progress dialog in onFinished.
     */
    private void PostAttendance(String leaveType, String num, String leaveReason) {

        // dialog is the progress dialog from the base activity. It stays up until onFinished.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Teacher_ClassLeave.AddLeave");

        StringBuffer temp_id = new StringBuffer();//学生ID
        // Collects the id of every checked row into a comma-separated string. Selected ids 12 and
        // 15 give "12,",  "15," and then "12,15" once the trailing comma is removed.
        for (int i = 0; i < mCheckList.size(); i++) {
            SortModel model = mCheckList.get(i);
            try {
                if (model.isCheck()) {
                    JSONObject jsonObject = model.getJsonInfo();
                    temp_id.append(jsonObject.getString("id") + ",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Guards against an empty buffer, where lastIndexOf would return -1.
        if (temp_id.length() > 0) {
            temp_id.deleteCharAt(temp_id.lastIndexOf(","));
        }

        params.addQueryStringParameter("student_id", temp_id.toString());//学生ID

        // The body is a one-element array, for example [{"leave_type": chosen name, "num": 2}].
        JSONArray leaveTypeJson=new JSONArray();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("leave_type",leaveType);
            // Throws NumberFormatException if the count text is not an integer. Only JSONException
            // is caught here.
            jsonObject.put("num",Integer.parseInt(num));
            leaveTypeJson.put(0,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        params.addQueryStringParameter("leave_type_json",leaveTypeJson.toString());//异常类型json

        // leave_reason is sent only when a remark was typed.
        if(!leaveReason.equals("")){
            params.addQueryStringParameter("leave_reason",leaveReason);//异常备注
        }

        params.addQueryStringParameter("class_id", ClassesId);//班级ID
        params.addQueryStringParameter("select_date", mDate);//日期

        // The signature is computed over the parameters gathered so far, so it must be added after
        // every other parameter.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());

                AnalysisData(result);
            }

            private void AnalysisData(JSONObject jsonObject) {
                try {
                    // ret is turned into a string before the comparison. Any value other than 200
                    // shows the top-level msg.
                    String ret = jsonObject.getInt("ret") + "";
                    if (!ret.equals("200")) {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(StudentCheckActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int code = data.getInt("code");
                        // Inside a 200 reply, data.code 0 means success. The day is then reloaded,
                        // which rebuilds both lists with nothing checked and returns to the normal
                        // tab.
                        if (code == 0) {
                            String msg = data.getString("msg");
                            Toast.makeText(StudentCheckActivity.this, msg, Toast.LENGTH_SHORT).show();

                            GetCheckData(mDate);

                        } else {
                            String msg = data.getString("msg");
                            Toast.makeText(StudentCheckActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellation are only logged. No toast is shown and the lists
                // are unchanged.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });


    }


    /*删除异常考勤 */
    private void DeleteAttendance() {

        // Removes the abnormal records of every checked student on mDate. The progress dialog, id
        // collection, signing and reply handling mirror PostAttendance.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Teacher_ClassLeave.DeleteLeave");

        StringBuffer temp_id = new StringBuffer();//学生ID
        for (int i = 0; i < mCheckList.size(); i++) {
            SortModel model = mCheckList.get(i);
            try {
                if (model.isCheck()) {
                    JSONObject jsonObject = model.getJsonInfo();
                    temp_id.append(jsonObject.getString("id") + ",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (temp_id.length() > 0) {
            temp_id.deleteCharAt(temp_id.lastIndexOf(","));
        }

        // Only student ids and the date are sent, with no class id.
        params.addQueryStringParameter("student_id", temp_id.toString());//学生ID
        params.addQueryStringParameter("select_date", mDate);//选择日期

        // Must come after student_id and select_date so that both are included in the signature.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());

                AnalysisData(result);
            }

            private void AnalysisData(JSONObject jsonObject) {
                try {
                    String ret = jsonObject.getInt("ret") + "";
                    if (!ret.equals("200")) {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(StudentCheckActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0) {
                            String msg = data.getString("msg");
                            Toast.makeText(StudentCheckActivity.this, msg, Toast.LENGTH_SHORT).show();

                            // Reloads the same day so the removed records leave the abnormal list.
                            GetCheckData(mDate);
                        } else {
                            String msg = data.getString("msg");
                            Toast.makeText(StudentCheckActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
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
                dialog.dismiss();
            }
        });


    }


    /**
     * 按钮切换考勤
     */
    private void BtnAttendance(int type) {

        // Switching tabs hides the bottom button even if rows in the newly shown list are still
        // checked.
        tv_attendance_ok.setVisibility(View.GONE);

        // Both labels go grey first, then the chosen one turns blue.
        tv_attendance_yes.setTextColor(ContextCompat.getColor(this, R.color.front_gray));
        tv_attendance_no.setTextColor(ContextCompat.getColor(this, R.color.front_gray));

        // The copied list is refilled from the tab's source list. A type other than 0 or 1 leaves
        // it empty with both labels grey.
        mCheckList.clear();

        switch (type) {
            case 0:
                tv_attendance_yes.setTextColor(ContextCompat.getColor(this, R.color.front_blue));
                mCheckList.addAll(mCheckYList);
                break;
            case 1:
                tv_attendance_no.setTextColor(ContextCompat.getColor(this, R.color.front_blue));
                mCheckList.addAll(mCheckNList);
                break;
        }

        mStudentCheckAdapter.notifyDataSetChanged();

        // Returns to the top so the new list is not shown at the previous tab's scroll offset.
        ryr_attendance.scrollToPosition(0);
    }


    /**
     * 刷新点击日期
     *
     * @param clickDate 改变的点击日期
     */
    private void refreshClickDate(CalendarDate clickDate) {
        currentDate = clickDate;
        // Shows the tapped day's year and month in the header.
        tv_check_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar cal = java.util.Calendar.getInstance();
        // java.util.Calendar months start at 0, so the 1-based month is reduced by one. Month 3
        // becomes index 2, and the pattern prints it again as 03.
        cal.set(currentDate.getYear(), currentDate.getMonth() - 1, currentDate.getDay());
        GetCheckData(simpleDateFormat.format(cal.getTime()));
    }

    /**
     * 设置当前时间
     */
    private void initCurrentDate() {
        // A freshly constructed CalendarDate replaces the current one. Formatting and loading then
        // follow the same steps as refreshClickDate.
        currentDate = new CalendarDate();
        tv_check_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(currentDate.getYear(), currentDate.getMonth() - 1, currentDate.getDay());
        GetCheckData(simpleDateFormat.format(cal.getTime()));
    }

    /**
     * 考勤获取数据
     * <p>
     * Service：Teacher_ClassLeave.GetLeaveIndex
     */
    private void GetCheckData(final String date) {

        // Stored before the request so that submit and delete use this day even while the load is
        // pending or after it fails.
        mDate = date;

        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Teacher_ClassLeave.GetLeaveIndex");
        params.addQueryStringParameter("select_date", mDate);
        params.addQueryStringParameter("class_id", ClassesId);
        // Signed last, over service, select_date and class_id.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        // Unlike submit and delete, no progress dialog is shown for this load.
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());

                AnalysisData(result);
            }

            private void AnalysisData(JSONObject jsonObject) {
                try {
                    String ret = jsonObject.getInt("ret") + "";
                    if (!ret.equals("200")) {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(StudentCheckActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0) {

                            // Expected shape: data.info.leave_list holding date_list, remarks,
                            // record_arr with y_record and n_record, and record_type. A missing
                            // key throws JSONException partway through, leaving the steps already
                            // done applied and the rest unchanged.
                            JSONObject info = data.getJSONObject("info");
                            JSONObject leaveList = info.getJSONObject("leave_list");

                            /*日期*/
                            HashMap<String, String> markData = new HashMap<>();
                            JSONArray dateList = leaveList.getJSONArray("date_list");
                            for (int j = 0; j < dateList.length(); j++) {
                                // Each listed date string is mapped to "1". The adapter then
                                // redraws the pages around currentDate with these marks.
                                markData.put(dateList.getString(j), "1");
                            }

                            calendarAdapter.setMarkData(markData);
                            calendarAdapter.notifyDataChanged(currentDate);

                            /*老师的留言*/
                            if(leaveList.has("remarks")&&!leaveList.getString("remarks").equals("")){

                                lin_check_message.setVisibility(View.VISIBLE);

                                String remarks=leaveList.getString("remarks");
                                tv_check_message.setText(remarks);
                            }else {

                                lin_check_message.setVisibility(View.GONE);
                                tv_check_message.setText("");
                            }

                            /*考勤名单*/
                            JSONObject recordArr = leaveList.getJSONObject("record_arr");

                            JSONArray Y_Record = recordArr.getJSONArray("y_record");
                            mCheckYList.clear();
                            for (int j = 0; j < Y_Record.length(); j++) {
                                JSONObject jsonObject1 = Y_Record.getJSONObject(j);
                                SortModel data1 = new SortModel();
                                data1.setName(jsonObject1.getString("name"));
                                data1.setJsonInfo(jsonObject1);
                                data1.setCheck(false);

                                //按姓名首字母分组
                                String sortString;
                                // The group letter comes from the first character of name_index.
                                // "zhang" gives "Z", while "" or "1abc" fall into "#".
                                if (jsonObject1.getString("name_index").isEmpty()) {
                                    sortString = "";
                                } else {
                                    sortString = jsonObject1.getString("name_index").substring(0, 1).toUpperCase();
                                }
                                if (sortString.matches("[A-Z]")) {
                                    data1.setLetters(sortString.toUpperCase());
                                } else {
                                    data1.setLetters("#");
                                }
                                mCheckYList.add(data1);
                            }
                            // Sorted once per load. BtnAttendance copies the lists in this order.
                            Collections.sort(mCheckYList, pinyinComparator);

                            JSONArray N_Record = recordArr.getJSONArray("n_record");
                            mCheckNList.clear();
                            for (int j = 0; j < N_Record.length(); j++) {
                                JSONObject jsonObject1 = N_Record.getJSONObject(j);
                                SortModel data1 = new SortModel();
                                data1.setName(jsonObject1.getString("name"));
                                data1.setJsonInfo(jsonObject1);
                                data1.setCheck(false);

                                //按姓名首字母分组
                                String sortString;
                                // Same grouping as for the normal list.
                                if (jsonObject1.getString("name_index").isEmpty()) {
                                    sortString = "";
                                } else {
                                    sortString = jsonObject1.getString("name_index").substring(0, 1).toUpperCase();
                                }
                                if (sortString.matches("[A-Z]")) {
                                    data1.setLetters(sortString.toUpperCase());
                                } else {
                                    data1.setLetters("#");
                                }
                                mCheckNList.add(data1);
                            }
                            Collections.sort(mCheckNList, pinyinComparator);


                            /*异常考勤理由*/
                            mAttendanceTypeList.clear();

                            JSONArray recordType= leaveList.getJSONArray("record_type");

                            for (int j = 0; j < recordType.length(); j++) {
                                mAttendanceTypeList.add(recordType.getJSONObject(j));
                            }

                            // Every successful load, including those after a submit or delete,
                            // shows the normal tab with nothing selected.
                            BtnAttendance(0);

                        } else {
                            String msg = data.getString("msg");
                            Toast.makeText(StudentCheckActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // On a failed load both tabs are emptied and the normal tab is shown. The calendar
                // marks and remark keep their previous values.
                Toast.makeText(StudentCheckActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                mCheckYList.clear();
                mCheckNList.clear();
                BtnAttendance(0);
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


}
