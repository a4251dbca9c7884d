/*
 * Turns a list of ReportHolder rows into a RecyclerView of mixed row layouts, where each row's
 * getReportType value selects one of ten layouts and one of ten holder classes. getItemViewType
 * passes that value through, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills the holder's injected views from the row's JSON data or its title fields. Taps on action
 * views are not handled here. They go to one shared OnItemClickListener as a numeric code plus the
 * adapter position read at tap time. The list given to the constructor is kept by reference, so
 * the adapter always reads the caller's current contents.
 */
package com.renrinex.parent.parent.tab.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.parent.tab.holder.ReportHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes, compared against ReportHolder.getReportType in onCreateViewHolder and in
     * the bind switch. A row whose type is outside 0 to 9 matches no case and gets no layout.
     */
    private final int ReportStudent = 0;
    private final int ReportMark = 1;
    private final int ReportTitle = 2;
    private final int ReportAttendance = 3;
    private final int ReportEducation = 4;
    private final int ReportTimetable = 5;
    private final int ReportNoData = 6;
    private final int ReportSchoolState = 7;
    private final int ReportParents = 8;
    private final int ReportStudentInfo = 9;

    /**
     * Used only to resolve colours with ContextCompat.getColor when binding the student-info row.
     */
    private Context mContext;
    /**
     * The empty initial list is replaced by the constructor argument, so every read goes to the
     * caller's list.
     */
    private List<ReportHolder> mReportList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * Stores the caller's list itself, not a copy. Changes the caller makes afterwards become
     * visible once the RecyclerView is told to refresh.
     */
    public ReportAdapter(ArrayList<ReportHolder> list, Context c) {
        this.mContext = c;
        this.mReportList = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case ReportStudent:
                View mView0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_student, parent, false);
                return new ReportStudentHolder(mView0);
            case ReportMark:
                View mView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_mark, parent, false);
                return new ReportMarkHolder(mView1);
            case ReportTitle:
                View mView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_title, parent, false);
                return new ReportTitleHolder(mView2);
            case ReportAttendance:
                View mView3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_attendance, parent, false);
                return new ReportAttendanceHolder(mView3);
            case ReportEducation:
                View mView4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_education, parent, false);
                return new ReportEducationHolder(mView4);
            case ReportTimetable:
                View mView5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_timetable, parent, false);
                return new ReportTimetableHolder(mView5);
            case ReportNoData:
                View mView6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_nodata, parent, false);
                return new ReportNoDataHolder(mView6);
            case ReportSchoolState:
                View mView7 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_school_state, parent, false);
                return new ReportSchoolStateHolder(mView7);
            case ReportParents:
                View mView8 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_parents, parent, false);
                return new ReportParentsHolder(mView8);
            case ReportStudentInfo:
                View mView9 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_studentinfo, parent, false);
                return new ReportStudentInfoHolder(mView9);

        }
        // Reached only when viewType is none of the ten codes above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Finds the row through the holder's adapter position rather than the position argument,
        // so the lookup and the later click callbacks use the same kind of index.
        final ReportHolder mReportHolder = mReportList.get(holder.getAdapterPosition());
        // The holder's view type is the row's getReportType, so the cast in each case matches the
        // holder that onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {

            case ReportStudent: {//基本信息
                ReportStudentHolder mReportStudentHolder = (ReportStudentHolder) holder;
                JSONObject mJson = mReportHolder.getJsonData();
                // getString throws JSONException when a key is absent. The catch only logs it, so
                // views after the failing key keep whatever text a recycled holder showed last.
                try {
                    mReportStudentHolder.tv_report_student_name.setText(mJson.getString("name"));
                    mReportStudentHolder.tv_report_student_class.setText(mJson.getString("class_name"));
                    mReportStudentHolder.tv_report_student_code.setText(mJson.getString("student_number"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            break;
            case ReportMark: {//成绩信息
                final ReportMarkHolder mReportMarkHolder = (ReportMarkHolder) holder;
                JSONObject mUser = mReportHolder.getJsonData();
                try {
                    mReportMarkHolder.tv_report_mark_title.setText(mUser.getString("exam_name"));
                    mReportMarkHolder.tv_report_mark_point.setText(mUser.getString("student_allscore") + "分");
                    // score_percentage is treated as a fraction and scaled to whole progress
                    // units. For example, 0.856 gives 85.6, and the int cast truncates it to 85.
                    double mBar = mUser.getDouble("score_percentage");
                    int bar = (int) (mBar * 100);
                    mReportMarkHolder.sbar_report_mark.setProgress(bar);
                    // Disabled so the bar only displays the score and cannot be dragged.
                    mReportMarkHolder.sbar_report_mark.setEnabled(false);
                    // The total-score label ends with the exam total. The student's own score
                    // follows in tv_report_mark_point_all, the same value shown in
                    // tv_report_mark_point without the unit.
                    mReportMarkHolder.tv_report_mark_all.setText("总分" + mUser.getString("exam_allscore") + "分，本次成绩");
                    mReportMarkHolder.tv_report_mark_point_all.setText(mUser.getString("student_allscore"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new listener is set on every bind, replacing the one from the holder's
                // previous row. It sends code 0 with the position read at tap time.
                mReportMarkHolder.tv_report_mark_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClick(0, mReportMarkHolder.getAdapterPosition());
                    }
                });
            }
            break;
            case ReportTitle: {//标题
                final ReportTitleHolder mReportTitleHolder = (ReportTitleHolder) holder;
                // Codes 8, 1 and 2 show the divider line, and any other code hides it. Both
                // branches set visibility because the holder may be recycled from a row in the
                // other state.
                if (mReportHolder.getReportTypeClick() == 8) {
                    mReportTitleHolder.line.setVisibility(View.VISIBLE);
                } else if (mReportHolder.getReportTypeClick() == 1) {
                    mReportTitleHolder.line.setVisibility(View.VISIBLE);
                } else if (mReportHolder.getReportTypeClick() == 2) {
                    mReportTitleHolder.line.setVisibility(View.VISIBLE);
                } else {
                    mReportTitleHolder.line.setVisibility(View.GONE);
                }
                mReportTitleHolder.tv_report_title_name.setText(mReportHolder.getReportTitle());
                // The icon resource is applied but the view is hidden straight after, so this row
                // type never shows it.
                mReportTitleHolder.img_report_title_icon.setImageResource(mReportHolder.getReportIcon());
                mReportTitleHolder.img_report_title_icon.setVisibility(View.GONE);

                // A null or empty remark hides the remarks block and clears its text, so no remark
                // carries over from a recycled row.
                if (mReportHolder.getReportTitleRemark() != null && !mReportHolder.getReportTitleRemark().equals("")) {
                    mReportTitleHolder.lin_report_title_remarks.setVisibility(View.VISIBLE);
                    mReportTitleHolder.tv_report_title_remarks.setText(mReportHolder.getReportTitleRemark());
                } else {
                    mReportTitleHolder.lin_report_title_remarks.setVisibility(View.GONE);
                    mReportTitleHolder.tv_report_title_remarks.setText("");
                }

                // Forwards the row's own getReportTypeClick value as the code. The listener
                // therefore sees whatever click code the row was built with, not a fixed number.
                mReportTitleHolder.tv_report_title_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClick(mReportHolder.getReportTypeClick(), mReportTitleHolder.getAdapterPosition());
                    }
                });
            }
            break;
            case ReportAttendance: {//考勤
                ReportAttendanceHolder mReportAttendanceHolder = (ReportAttendanceHolder) holder;
                JSONObject mJson = mReportHolder.getJsonData();
                try {
                    mReportAttendanceHolder.tv_report_attendance_title.setText(mJson.getString("count_name"));
                    mReportAttendanceHolder.tv_report_attendance_day.setText(mJson.getString("count") + "天");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case ReportEducation://教育
            {
                ReportEducationHolder mReportEducationHolder = (ReportEducationHolder) holder;
                JSONObject mJson = mReportHolder.getJsonData();
                try {
                    // reward_type 0 picks the green dot and 1 the red dot. Any other value sets
                    // nothing, so the image from the holder's last binding stays.
                    switch (mJson.getInt("reward_type")) {
                        case 0: {
                            mReportEducationHolder.img_report_education_type.setImageResource(R.mipmap.icon_report_education_dot_green);
                        }
                        break;
                        case 1: {
                            mReportEducationHolder.img_report_education_type.setImageResource(R.mipmap.icon_report_education_dot_red);
                        }
                        break;
                    }
                    // Joins school_year, semester and reason with a literal asterisk before the
                    // reason. For example, "A", "B" and "C" give "AB*C".
                    mReportEducationHolder.img_report_education_title.setText(mJson.getString("school_year")
                            + mJson.getString("semester") + "*" + mJson.getString("reason"));
                    mReportEducationHolder.img_report_education_time.setText(mJson.getString("create_time"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case ReportTimetable://课程表
            {
                ReportTimetableHolder mReportTimetableHolder = (ReportTimetableHolder) holder;
                JSONObject mJson = mReportHolder.getJsonData();
                try {
                    String remark = mJson.getString("course");
                    mReportTimetableHolder.tv_report_timetable_time.setText(mJson.getString("begin_time") + "-"
                            + mJson.getString("end_time"));
                    // split takes a regular expression, so the pipe is escaped to split on a
                    // literal "|".
                    String[] mTime = remark.split("\\|");
                    // With "X|Y" the parts are X and Y, and the text becomes "X Y " followed by
                    // afternoon. With no pipe, only afternoon is shown. Parts after the second are
                    // dropped.
                    if (mTime.length > 1) {
                        mReportTimetableHolder.tv_report_timetable_remark.setText(mTime[0] + " " + mTime[1] + " "
                                + mJson.getString("afternoon"));
                    } else {
                        mReportTimetableHolder.tv_report_timetable_remark.setText(mJson.getString("afternoon"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case ReportNoData:
                // The no-data layout has nothing to fill.
                break;
            case ReportSchoolState: {
                final ReportSchoolStateHolder mReportSchoolStateHolder = (ReportSchoolStateHolder) holder;
                JSONObject mJson = mReportHolder.getJsonData();
                try {
                    // study_way 0 and 1 choose the two state labels. Any other value leaves the
                    // previous text, and a missing key is logged while the click listener below is
                    // still attached.
                    switch (mJson.getInt("study_way")) {
                        case 0:
                            mReportSchoolStateHolder.tv_report_school_state.setText("住读》");
                            break;
                        case 1:
                            mReportSchoolStateHolder.tv_report_school_state.setText("走读》");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The whole row is tappable and reports code 4, the same code the school tab of
                // the student-info row sends.
                mReportSchoolStateHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClick(4, mReportSchoolStateHolder.getAdapterPosition());
                    }
                });
            }
            break;
            case ReportParents: {
                final ReportParentsHolder mReportParentsHolder = (ReportParentsHolder) holder;
                JSONObject mJson = mReportHolder.getJsonData();
                try {
                    // 结果是否为空值
                    if (mJson != null) {
                        String phone = "";
                        // has() guards only against a missing key. A present key is read with
                        // getString, and if that throws, the listeners below are skipped.
                        if (mJson.has("mobile_phone")){
                            phone = mJson.getString("mobile_phone");
                        }

                        // A non-empty number shows the number, labels the update button "修改》" and
                        // makes the call button visible. The other branch hides the call button,
                        // so code 7 only comes from rows that show a number.
                        if (!phone.equals("")) {
                            mReportParentsHolder.tv_report_parents_phone.setText(phone);
                            mReportParentsHolder.tv_report_phone_update.setVisibility(View.VISIBLE);
                            mReportParentsHolder.tv_report_phone_update.setText("修改》");
                            mReportParentsHolder.tv_report_phone_call.setVisibility(View.VISIBLE);
                        } else {
                            mReportParentsHolder.tv_report_parents_phone.setText("无");
                            mReportParentsHolder.tv_report_phone_update.setVisibility(View.VISIBLE);
                            mReportParentsHolder.tv_report_phone_update.setText("添加》");
                            mReportParentsHolder.tv_report_phone_call.setVisibility(View.GONE);
                        }

                    }else {
                        mReportParentsHolder.tv_report_parents_phone.setText("无");
                        mReportParentsHolder.tv_report_phone_update.setVisibility(View.VISIBLE);
                        mReportParentsHolder.tv_report_phone_update.setText("添加》");
                        mReportParentsHolder.tv_report_phone_call.setVisibility(View.GONE);
                    }

                    // The update button reports code 6 and the call button reports code 7, each
                    // with the position read at tap time.
                    mReportParentsHolder.tv_report_phone_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onClick(6, mReportParentsHolder.getAdapterPosition());
                        }
                    });
                    mReportParentsHolder.tv_report_phone_call.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onClick(7, mReportParentsHolder.getAdapterPosition());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            break;
            case ReportStudentInfo: {
                final ReportStudentInfoHolder mReportStudentInfoHolder = (ReportStudentInfoHolder) holder;
                JSONObject mJson = mReportHolder.getJsonData();
                try {
                    // SimpleDraweeView loads the face_img string as an image URI.
                    mReportStudentInfoHolder.img_leave_student_logo.setImageURI(mJson.getString("face_img"));
                    mReportStudentInfoHolder.tv_student_name.setText(mJson.getString("name"));
                    mReportStudentInfoHolder.tv_student_class.setText(mJson.getString("class_name"));
                    mReportStudentInfoHolder.tv_student_id.setText(mJson.getString("student_number"));
                    // The inner try wraps the study_way switch and both tab listeners. A missing
                    // study_way keeps the name, class and number already set, but skips attaching
                    // the listeners. A failure on any earlier key skips this whole block through
                    // the outer catch.
                    try {
                        // 0 highlights the school tab (left, white text) and 1 highlights the home
                        // tab (right, white text). Each case restyles both tabs so a recycled
                        // holder does not keep the other state's styling.
                        switch (mJson.getInt("study_way")) {
                            case 0://住读
                            {
                                mReportStudentInfoHolder.tv_student_type_school.setBackgroundResource(R.drawable.shape_student_left_check);
                                mReportStudentInfoHolder.tv_student_type_school.setTextColor(ContextCompat.getColor(mContext, R.color.front_white));
                                mReportStudentInfoHolder.tv_student_type_home.setBackgroundResource(R.drawable.shape_student_right_uncheck);
                                mReportStudentInfoHolder.tv_student_type_home.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
                            }
                            break;
                            case 1://走读
                            {
                                mReportStudentInfoHolder.tv_student_type_school.setBackgroundResource(R.drawable.shape_student_left_uncheck);
                                mReportStudentInfoHolder.tv_student_type_school.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
                                mReportStudentInfoHolder.tv_student_type_home.setBackgroundResource(R.drawable.shape_student_right_check);
                                mReportStudentInfoHolder.tv_student_type_home.setTextColor(ContextCompat.getColor(mContext, R.color.front_white));
                            }
                            break;
                        }
                        // The school tab reports code 4 and the home tab reports code 5. Both are
                        // sent whatever the current study_way is.
                        mReportStudentInfoHolder.tv_student_type_school.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnItemClickListener.onClick(4, mReportStudentInfoHolder.getAdapterPosition());
                            }
                        });
                        mReportStudentInfoHolder.tv_student_type_home.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnItemClickListener.onClick(5, mReportStudentInfoHolder.getAdapterPosition());
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list each time, so it tracks the caller's current contents.
        return mReportList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Passes the row's type straight through. It must be one of the ten codes above for
        // onCreateViewHolder to build a holder.
        return mReportList.get(position).getReportType();
    }

    /**
     * 基本信息
     */
    private class ReportStudentHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_report_student_name)
        private TextView tv_report_student_name;
        @ViewInject(R.id.tv_report_student_class)
        private TextView tv_report_student_class;
        @ViewInject(R.id.tv_report_student_code)
        private TextView tv_report_student_code;

        public ReportStudentHolder(View holderView) {
            super(holderView);
            // xUtils fills each @ViewInject field with the view of that id found under holderView.
            // Every holder below binds the same way, so fields are usable as soon as the
            // constructor returns.
            x.view().inject(this, holderView);
        }
    }

    /**
     * 成绩
     */
    private class ReportMarkHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_report_mark_title)
        private AppCompatTextView tv_report_mark_title;
        @ViewInject(R.id.tv_report_mark_more)
        private AppCompatTextView tv_report_mark_more;
        @ViewInject(R.id.tv_report_mark_point)
        private AppCompatTextView tv_report_mark_point;
        @ViewInject(R.id.sbar_report_mark)
        private AppCompatSeekBar sbar_report_mark;
        @ViewInject(R.id.tv_report_mark_all)
        private AppCompatTextView tv_report_mark_all;
        @ViewInject(R.id.tv_report_mark_point_all)
        private AppCompatTextView tv_report_mark_point_all;

        public ReportMarkHolder(View holderView) {
            super(holderView);
            x.view().inject(this, holderView);
        }
    }

    /**
     * 标题
     */
    private class ReportTitleHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_report_title_name)
        private AppCompatTextView tv_report_title_name;
        @ViewInject(R.id.img_report_title_icon)
        private AppCompatImageView img_report_title_icon;
        @ViewInject(R.id.tv_report_title_more)
        private AppCompatTextView tv_report_title_more;
        @ViewInject(R.id.line)
        private View line;
        @ViewInject(R.id.lin_report_title_remarks)
        private LinearLayout lin_report_title_remarks;
        @ViewInject(R.id.tv_report_title_remarks)
        private AppCompatTextView tv_report_title_remarks;

        public ReportTitleHolder(View holderView) {
            super(holderView);
            x.view().inject(this, holderView);
        }
    }

    /**
     * 考勤
     */
    private class ReportAttendanceHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_report_attendance_title)
        private AppCompatTextView tv_report_attendance_title;
        @ViewInject(R.id.tv_report_attendance_day)
        private AppCompatTextView tv_report_attendance_day;

        public ReportAttendanceHolder(View holderView) {
            super(holderView);
            x.view().inject(this, holderView);
        }
    }

    /**
     * 教育
     */

    private class ReportEducationHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.img_report_education_type)
        private AppCompatImageView img_report_education_type;
        @ViewInject(R.id.img_report_education_title)
        private AppCompatTextView img_report_education_title;
        @ViewInject(R.id.img_report_education_time)
        private AppCompatTextView img_report_education_time;

        public ReportEducationHolder(View holderView) {
            super(holderView);
            x.view().inject(this, holderView);
        }
    }

    /**
     * 课程表
     */

    private class ReportTimetableHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_report_timetable_time)
        private AppCompatTextView tv_report_timetable_time;
        @ViewInject(R.id.tv_report_timetable_remark)
        private AppCompatTextView tv_report_timetable_remark;

        public ReportTimetableHolder(View holderView) {
            super(holderView);
            x.view().inject(this, holderView);
        }
    }

    /**
     * 无数据
     */
    private class ReportNoDataHolder extends RecyclerView.ViewHolder {

        /**
         * Has no injected fields, so the inject call finds nothing to fill.
         */
        public ReportNoDataHolder(View holderView) {
            super(holderView);
            x.view().inject(this, holderView);
        }
    }

    /**
     * 学校信息
     */
    private class ReportSchoolStateHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_report_school_state)
        private AppCompatTextView tv_report_school_state;

        public ReportSchoolStateHolder(View holderView) {
            super(holderView);
            x.view().inject(this, holderView);
        }
    }

    /**
     * 家长信息
     */
    private class ReportParentsHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_report_parents_name)
        private AppCompatTextView tv_report_parents_name;
        @ViewInject(R.id.tv_report_parents_phone)
        private AppCompatTextView tv_report_parents_phone;
        @ViewInject(R.id.tv_report_phone_update)
        private AppCompatTextView tv_report_phone_update;
        @ViewInject(R.id.tv_report_phone_call)
        private AppCompatTextView tv_report_phone_call;

        public ReportParentsHolder(View holderView) {
            super(holderView);
            x.view().inject(this, holderView);
        }
    }

    /**
     * 个人信息
     */
    private class ReportStudentInfoHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.img_leave_student_logo)
        private SimpleDraweeView img_leave_student_logo;
        @ViewInject(R.id.tv_student_name)
        private AppCompatTextView tv_student_name;
        @ViewInject(R.id.tv_student_class)
        private AppCompatTextView tv_student_class;
        @ViewInject(R.id.tv_student_id)
        private AppCompatTextView tv_student_id;
        @ViewInject(R.id.tv_student_type_school)
        private AppCompatTextView tv_student_type_school;
        @ViewInject(R.id.tv_student_type_home)
        private AppCompatTextView tv_student_type_home;


        public ReportStudentInfoHolder(View holderView) {
            super(holderView);
            x.view().inject(this, holderView);
        }
    }


    /**
     * Num identifies the action: 0 from the mark row's more button, the row's getReportTypeClick
     * value from a title's more button, 4 from the school-state row or the school tab, 5 from the
     * home tab, 6 from the phone update button and 7 from the call button.
     */
    public interface OnItemClickListener {
        void onClick(int Num, int Position);
    }

    /**
     * All rows share this one field. Click handlers read it when tapped, so a listener set after
     * binding still receives later taps.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
