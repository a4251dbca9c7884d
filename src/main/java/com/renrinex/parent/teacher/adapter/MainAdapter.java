/*
 * Builds a teacher home screen from a list of TeacherMainHolder entries, each carrying a main type
 * and a JSONObject payload. The main type is also used as the RecyclerView view type and picks one
 * of five layouts: a customize button, an app tile, a section title, a timetable entry or a
 * no-data placeholder. onBindViewHolder reads the text it shows from fixed JSON keys. Every
 * clickable part passes the entry's type and payload to OnItemClickListener, so one callback
 * serves all row kinds and tells them apart by type.
 */
package com.renrinex.parent.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.teacher.holder.TeacherMainHolder;
import com.renrinex.parent.view.SquareLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Type codes 0 to 4; onCreateViewHolder builds a holder only for these values, so any other
     * main type leaves mViewHolder null.
     */
    private final int MainTeacherAppCustomized = 0;
    private final int MainTeacherAppLogo = 1;
    private final int MainTeacherTitle = 2;
    private final int MainTeacherTimeTable = 3;
    private final int MainTeacherNoData = 4;
    /**
     * After the constructor this is the caller's own list, not a copy, so later edits made by the
     * caller are seen on the next notify.
     */
    private ArrayList<TeacherMainHolder> mMainList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public MainAdapter(ArrayList<TeacherMainHolder> mainList, Context mContext) {
        this.mContext = mContext;
        this.mMainList = mainList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mViewHolder = null;
        View view;
        switch (viewType) {
            case MainTeacherAppCustomized:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_main_app_customized, parent, false);
                mViewHolder = new TeacherAppCustomizedHolder(view);
                break;
            case MainTeacherAppLogo:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_main_app_logo, parent, false);
                mViewHolder = new TeacherAppLogoHolder(view);
                break;
            case MainTeacherTitle:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_main_title, parent, false);
                mViewHolder = new TeacherTitleHolder(view);
                break;
            case MainTeacherTimeTable:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_timetable, parent, false);
                mViewHolder = new TeacherTimeTableHolder(view);
                break;
            case MainTeacherNoData:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_nodata, parent, false);
                mViewHolder = new TeacherNoDataHolder(view);
                break;
        }
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The model is taken from the holder's current adapter position, and the final local is
        // captured by the click listeners, which read its type and payload only when tapped.
        final TeacherMainHolder mTeacherMainHolder = mMainList.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case MainTeacherAppCustomized:
                TeacherAppCustomizedHolder teacherAppCustomizedHolder = (TeacherAppCustomizedHolder) holder;
                teacherAppCustomizedHolder.img_app_customized.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The customize button passes the payload without a null check, so the
                        // listener may receive null here.
                        mOnItemClickListener.onClick(mTeacherMainHolder.getMainType(), mTeacherMainHolder.getJsonData());
                    }
                });
                break;
            case MainTeacherAppLogo:
                TeacherAppLogoHolder teacherAppLogoHolder = (TeacherAppLogoHolder) holder;
                JSONObject jsonObject = mTeacherMainHolder.getJsonData();
                // A null payload skips the whole bind, so a recycled tile keeps the icon, title
                // and click listener of the entry it showed before.
                if (jsonObject != null) {
                    try {
                        // If app_icon is read but app_name is missing, the icon and click
                        // listener are set and the title is left empty.
                        teacherAppLogoHolder.img_teacher_app_logo.setImageURI(jsonObject.getString("app_icon"));
                        teacherAppLogoHolder.tv_teacher_app_title.setText(jsonObject.optString("app_name"));
                        teacherAppLogoHolder.slin_teacher_app.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnItemClickListener.onClick(mTeacherMainHolder.getMainType(), mTeacherMainHolder.getJsonData());
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MainTeacherTitle:
                TeacherTitleHolder teacherTitleHolder = (TeacherTitleHolder) holder;
                JSONObject mJsonObject = mTeacherMainHolder.getJsonData();
                if (mJsonObject != null) {
                    try {
                        // A missing title key throws before setText, but the more-button listener
                        // is set outside the try, so it is attached either way.
                        teacherTitleHolder.tv_teacher_main_title.setText(mJsonObject.getString("title"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    teacherTitleHolder.tv_teacher_main_title_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onClick(mTeacherMainHolder.getMainType(), mTeacherMainHolder.getJsonData());
                        }
                    });
                }
                break;
            case MainTeacherTimeTable:
                TeacherTimeTableHolder teacherTimeTableHolder = (TeacherTimeTableHolder) holder;
                JSONObject Object = mTeacherMainHolder.getJsonData();
                if (Object != null) {
                    // Both texts are cleared first, so that if any key below is missing the
                    // recycled row shows blanks rather than another entry's time or remark.
                    teacherTimeTableHolder.tv_report_timetable_time.setText("");
                    teacherTimeTableHolder.tv_report_timetable_remark.setText("");
                    try {
                        // The pattern escapes the pipe because an unescaped | means alternation in
                        // a regex. Example: "Math|2" gives ["Math", "2"], while "Math" or an empty
                        // string gives a single element. If course is missing, getString throws
                        // here, before any text is set.
                        String[] course = Object.getString("course").split("\\|");
                        // Example: begin_time 08:00 and end_time 08:45 are shown as 08:00-08:45.
                        teacherTimeTableHolder.tv_report_timetable_time.setText(Object.getString("begin_time") + "-" + Object.getString("end_time"));
                        // With one piece the course name is left out and the remark is classname,
                        // a space, then afternoon. With two or more pieces only the first is added
                        // in front, so "Math|2" gives "Math", then classname, then afternoon.
                        if (course.length <= 1) {
                            teacherTimeTableHolder.tv_report_timetable_remark.setText(Object.getString("classname") + " " + Object.getString("afternoon"));
                        } else {
                            teacherTimeTableHolder.tv_report_timetable_remark.setText(course[0] + " " + Object.getString("classname") + " " + Object.getString("afternoon"));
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
        return mMainList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's main type is returned unchanged, so it must be one of the five codes above.
        return mMainList.get(position).getMainType();
    }

    private class TeacherAppCustomizedHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_app_customized)
        private AppCompatImageView img_app_customized;

        public TeacherAppCustomizedHolder(View itemView) {
            super(itemView);
            x.view().inject(TeacherAppCustomizedHolder.this, itemView);
        }
    }

    private class TeacherAppLogoHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_teacher_app_logo)
        private SimpleDraweeView img_teacher_app_logo;
        @ViewInject(R.id.tv_teacher_app_title)
        private AppCompatTextView tv_teacher_app_title;
        @ViewInject(R.id.slin_teacher_app)
        private SquareLinearLayout slin_teacher_app;

        public TeacherAppLogoHolder(View itemView) {
            super(itemView);
            x.view().inject(TeacherAppLogoHolder.this, itemView);
        }
    }

    private class TeacherTitleHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_teacher_main_title)
        private AppCompatTextView tv_teacher_main_title;
        @ViewInject(R.id.tv_teacher_main_title_more)
        private AppCompatTextView tv_teacher_main_title_more;

        public TeacherTitleHolder(View itemView) {
            super(itemView);
            x.view().inject(TeacherTitleHolder.this, itemView);
        }
    }

    private class TeacherTimeTableHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_report_timetable_time)
        private AppCompatTextView tv_report_timetable_time;
        @ViewInject(R.id.tv_report_timetable_remark)
        private AppCompatTextView tv_report_timetable_remark;

        public TeacherTimeTableHolder(View itemView) {
            super(itemView);
            x.view().inject(TeacherTimeTableHolder.this, itemView);
        }
    }

    /**
     * The no-data placeholder is a static layout; onBindViewHolder has no case for it and binds
     * nothing.
     */
    private class TeacherNoDataHolder extends RecyclerView.ViewHolder {

        public TeacherNoDataHolder(View itemView) {
            super(itemView);
            x.view().inject(TeacherNoDataHolder.this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * type is the entry's main type and object is its payload, read at the moment of the tap.
     */
    public interface OnItemClickListener {
        public void onClick(int type, JSONObject object);
    }
}
