/*
 * Backs a RecyclerView that shows a teacher's home screen as one mixed list: a name header, class
 * tiles, a notice, section titles, tasks, course cards, schedule rows and dividers. Each
 * MainTeacherHolder entry in the caller's list carries a main type that getItemViewType passes
 * through as the view type. onCreateViewHolder inflates the matching layout and wraps it in one of
 * the private holder classes, whose view fields xUtils injection fills. onBindViewHolder then
 * copies that entry's fields, or the objects in its JSON arrays, into those views. Most taps hand
 * a URL string to the single OnItemClickListener registered through setOnItemClickListener.
 */
package com.renrinex.parent.main.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.main.teacher.holder.MainTeacherHolder;
import com.renrinex.parent.message.MessageListActivity;
import com.renrinex.parent.view.HalfRelativeLayout;
import com.renrinex.parent.view.SquareLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Uses the RecyclerView.ViewHolder base type because the eight row kinds need eight unrelated
 * holder classes; each bind branch casts back to the concrete holder chosen for that view type.
 */
public class MainTeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only by the name row's message button, as the context that starts MessageListActivity.
     */
    private Context mContext;
    private FragmentManager mFragmentManager;
    /**
     * Holds the same list object the constructor receives, not a copy. Changes the caller makes to
     * that list appear here, but RecyclerView learns of them only through the adapter's notify
     * methods.
     */
    private List<MainTeacherHolder> mMainList = new ArrayList<>();

    /**
     * These view-type codes must equal the values MainTeacherHolder.getMainType returns.
     * getItemViewType compares the entry's type against them, and onCreateViewHolder and
     * onBindViewHolder both switch on them. Adding a row kind means adding a constant here and a
     * case in all three switches.
     */
    private final int MainTeacherName = 0,
            MainTeacherClass = 1,
            MainTeacherNotice = 2,
            MainTeacherTitle = 3,
            MainTeacherTask = 4,
            MainTeacherCourse = 5,
            MainTeacherSchedule = 6,
            MainTeacherDivider = 7;

    /**
     * Stores the list, context and fragment manager as given; it does no setup, and no click
     * listener exists until setOnItemClickListener is called.
     */
    public MainTeacherAdapter(List<MainTeacherHolder> list, Context context, FragmentManager fragmentManager) {
        this.mContext = context;
        this.mMainList = list;
        this.mFragmentManager = fragmentManager;
    }

    /**
     * Inflates with parent and attachToRoot false so each row's layout params come from the
     * RecyclerView without being added to it twice; RecyclerView attaches the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View mView;
        switch (viewType) {
            case MainTeacherName:
                mView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_teacher_name, parent, false);
                TeacherNameHolder mMainHolder = new TeacherNameHolder(mView);
                holder = mMainHolder;
                break;
            case MainTeacherClass:
                mView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_teacher_class, parent, false);
                TeacherClassHolder mTeacherClassHolder = new TeacherClassHolder(mView);
                holder = mTeacherClassHolder;
                break;
            case MainTeacherNotice:
                mView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_teacher_notice, parent, false);
                TeacherNoticeHolder mTeacherNoticeHolder = new TeacherNoticeHolder(mView);
                holder = mTeacherNoticeHolder;
                break;
            case MainTeacherTitle:
                mView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_teacher_title, parent, false);
                TeacherTitleHolder mTeacherTitleHolder = new TeacherTitleHolder(mView);
                holder = mTeacherTitleHolder;
                break;
            case MainTeacherTask:
                mView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_teacher_task, parent, false);
                TeacherTaskHolder mTeacherTaskHolder = new TeacherTaskHolder(mView);
                holder = mTeacherTaskHolder;
                break;
            case MainTeacherCourse:
                mView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_teacher_course, parent, false);
                TeacherCourseHolder mTeacherCourseHolder = new TeacherCourseHolder(mView);
                holder = mTeacherCourseHolder;
                break;
            case MainTeacherSchedule:
                mView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_teacher_schedule, parent, false);
                TeacherScheduleHolder mTeacherScheduleHolder = new TeacherScheduleHolder(mView);
                holder = mTeacherScheduleHolder;
                break;
            case MainTeacherDivider:
                mView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_teacher_divider, parent, false);
                TeacherDividerHolder mTeacherDividerHolder = new TeacherDividerHolder(mView);
                holder = mTeacherDividerHolder;
                break;

            // getItemViewType only returns 0 to 7, but any other code would get the name layout
            // and a TeacherNameHolder here.
            default:
                mView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_teacher_name, parent, false);
                TeacherNameHolder mMainHolderDe = new TeacherNameHolder(mView);
                holder = mMainHolderDe;
                break;
        }

        return holder;
    }


    /**
     * Binding runs again whenever a recycled holder is reused for another entry. Each branch
     * therefore sets every text and click listener it uses, and the class and course branches hide
     * their slots first so no stale data from an earlier entry stays visible.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The entry is read at the holder's adapter position, while the view type below comes from
        // the position argument. The casts in each case depend on both positions naming the same
        // list entry, which holds when binding follows a plain notify call.
        final MainTeacherHolder mMainTeacherHolder = mMainList.get(holder.getAdapterPosition());

        // This is the type code that onCreateViewHolder used to build this holder, so the cast in
        // the matching case gets the right holder class.
        int type = getItemViewType(position);
        switch (type) {
            case MainTeacherName:
                TeacherNameHolder mTeacherNameHolder = (TeacherNameHolder) holder;
                // Shows the teacher's name with a fixed suffix string appended directly after it.
                mTeacherNameHolder.tv_teacher_name.setText(mMainTeacherHolder.getTeacherName() + "老师");
                // This is the only tap that bypasses the OnItemClickListener; it opens the message
                // list screen itself.
                mTeacherNameHolder.rlin_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mContext.startActivity(new Intent(mContext, MessageListActivity.class));
                    }
                });

                break;

            case MainTeacherClass:
                TeacherClassHolder mTeacherClassHolder = (TeacherClassHolder) holder;

                // The "more" link sends the row's own URL, not a URL taken from one of its class
                // entries.
                mTeacherClassHolder.tv_teacher_class_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onClick(mMainTeacherHolder.getUrl());
                    }
                });

                // The array is captured in a final local so the click listeners can read it later,
                // when a slot is tapped.
                final JSONArray mJsonArrayClass = mMainTeacherHolder.getTeacherClass();

                // Only the first three entries have slots in the layout. With five classes,
                // indexes 0 to 2 fill slots 1 to 3 and indexes 3 and 4 reach the default branch
                // and are not shown. An empty array leaves every slot hidden.
                mTeacherClassHolder.slin_teacher_class_1.setVisibility(View.INVISIBLE);
                mTeacherClassHolder.slin_teacher_class_2.setVisibility(View.INVISIBLE);
                mTeacherClassHolder.slin_teacher_class_3.setVisibility(View.INVISIBLE);
                // Slots are hidden with INVISIBLE, not GONE, so hidden tiles keep their space and
                // the visible ones stay in fixed positions. The reset is needed because a holder
                // that last showed three classes would otherwise keep slots 2 and 3 visible when
                // rebound to a row with one class.
                for (int i = 0; i < mJsonArrayClass.length(); i++) {

                    // The anonymous listeners need a final copy of the loop index; each one keeps
                    // the index of the class that its slot shows.
                    final int finalI = i;

                    switch (i) {
                        case 0:
                            mTeacherClassHolder.slin_teacher_class_1.setVisibility(View.VISIBLE);
                            try {

                                mTeacherClassHolder.slin_teacher_class_1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // The URL is read from the JSON object when the tap
                                            // happens, not when the row is bound. A missing
                                            // "open_url" key is printed and the tap does nothing.
                                            mOnItemClickListener.onClick(mJsonArrayClass.getJSONObject(finalI).getString("open_url"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                // The listener is set before these three reads. If, say,
                                // "class_name" is missing, the JSONException jumps to the catch
                                // below with the short name already shown, the later text views
                                // unchanged and the slot still visible and clickable.
                                mTeacherClassHolder.tv_teacher_class_1.setText(mJsonArrayClass.getJSONObject(i).getString("class_short_name"));
                                mTeacherClassHolder.tv_teacher_class_name_1.setText(mJsonArrayClass.getJSONObject(i).getString("class_name"));
                                mTeacherClassHolder.tv_teacher_class_subject_1.setText(mJsonArrayClass.getJSONObject(i).getString("system_subject_name"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            // Slot 2 repeats the slot 1 steps for the array's second object: show
                            // the slot, set its tap URL, then fill its three labels.
                            mTeacherClassHolder.slin_teacher_class_2.setVisibility(View.VISIBLE);
                            try {

                                mTeacherClassHolder.slin_teacher_class_2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            mOnItemClickListener.onClick(mJsonArrayClass.getJSONObject(finalI).getString("open_url"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                mTeacherClassHolder.tv_teacher_class_2.setText(mJsonArrayClass.getJSONObject(i).getString("class_short_name"));
                                mTeacherClassHolder.tv_teacher_class_name_2.setText(mJsonArrayClass.getJSONObject(i).getString("class_name"));
                                mTeacherClassHolder.tv_teacher_class_subject_2.setText(mJsonArrayClass.getJSONObject(i).getString("system_subject_name"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            // Slot 3 handles the third object the same way and is the last slot
                            // this layout has.
                            mTeacherClassHolder.slin_teacher_class_3.setVisibility(View.VISIBLE);
                            try {
                                mTeacherClassHolder.slin_teacher_class_3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            mOnItemClickListener.onClick(mJsonArrayClass.getJSONObject(finalI).getString("open_url"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                mTeacherClassHolder.tv_teacher_class_3.setText(mJsonArrayClass.getJSONObject(i).getString("class_short_name"));
                                mTeacherClassHolder.tv_teacher_class_name_3.setText(mJsonArrayClass.getJSONObject(i).getString("class_name"));
                                mTeacherClassHolder.tv_teacher_class_subject_3.setText(mJsonArrayClass.getJSONObject(i).getString("system_subject_name"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;

            case MainTeacherNotice:
                TeacherNoticeHolder mTeacherNoticeHolder = (TeacherNoticeHolder) holder;
                // The notice row shows a title and a time text taken straight from the entry.
                mTeacherNoticeHolder.tv_teacher_notice.setText(mMainTeacherHolder.getNoticeTitle());
                mTeacherNoticeHolder.tv_teacher_notice_time.setText(mMainTeacherHolder.getNoticeTime());
                // Only the notice title text responds to taps; the time label does not. The tap
                // sends the entry's URL.
                mTeacherNoticeHolder.tv_teacher_notice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onClick(mMainTeacherHolder.getUrl());
                    }
                });

                break;

            case MainTeacherTitle:
                TeacherTitleHolder mTeacherTitleHolder = (TeacherTitleHolder) holder;

                // A section title row: it shows the entry's title, and its "more" link below sends
                // the entry's URL.
                mTeacherTitleHolder.tv_teacher_title.setText(mMainTeacherHolder.getTitle());

                mTeacherTitleHolder.tv_teacher_title_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onClick(mMainTeacherHolder.getUrl());
                    }
                });
                break;

            case MainTeacherTask:
                TeacherTaskHolder mTeacherTaskHolder = (TeacherTaskHolder) holder;
                mTeacherTaskHolder.tv_task_status.setText(mMainTeacherHolder.getTaskStatus());
                // A new background is built on each bind so that recycled task rows never share
                // one drawable or keep an earlier row's colour.
                GradientDrawable drawable = new GradientDrawable();
                // GradientDrawable takes the radius in pixels, so the rounding is 20 px on every
                // corner whatever the screen density.
                drawable.setCornerRadius(20);
                // Color.parseColor needs a colour string such as "#4CAF50" or a colour name it
                // recognises.
                drawable.setColor(Color.parseColor(mMainTeacherHolder.getTaskColor()));
                mTeacherTaskHolder.tv_task_status.setBackgroundDrawable(drawable);
                mTeacherTaskHolder.tv_task_status.setText(mMainTeacherHolder.getTaskStautsTitle());
                mTeacherTaskHolder.tv_task_title.setText(mMainTeacherHolder.getTaskTitle());
                // The whole task row is the tap target, and it sends the entry's URL.
                mTeacherTaskHolder.lin_task.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onClick(mMainTeacherHolder.getUrl());
                    }
                });
                break;

            case MainTeacherCourse:

                TeacherCourseHolder mTeacherCourseHolder = (TeacherCourseHolder) holder;

                // Course entries come as a JSON array of objects; at most two of them are shown,
                // one per card.
                final JSONArray mJsonArrayCourse = mMainTeacherHolder.getTeacherCourse();

                // Both cards are hidden first, for the same recycling reason as the class tiles;
                // with an empty array both stay hidden, and with one course only card 1 appears.
                mTeacherCourseHolder.lin_course_1.setVisibility(View.INVISIBLE);
                mTeacherCourseHolder.lin_course_2.setVisibility(View.INVISIBLE);
                for (int i = 0; i < mJsonArrayCourse.length(); i++) {

                    final int finalI = i;
                    // each course gets its own background so the subject colours don't overwrite each other
                    GradientDrawable drawablecourse = new GradientDrawable();
                    // The eight radii are x/y pairs for top-left, top-right, bottom-right and
                    // bottom-left. So 20,20,20,20,0,0,0,0 rounds only the two top corners of each
                    // card's coloured header.
                    drawablecourse.setCornerRadii(new float[]{20, 20, 20, 20, 0, 0, 0, 0});

                    // Without a default branch, a third course or any later one matches no case
                    // and is skipped, so a three-course array shows only its first two entries.
                    switch (i) {
                        case 0:
                            mTeacherCourseHolder.lin_course_1.setVisibility(View.VISIBLE);
                            try {

                                // The header colour comes from the course's
                                // "system_subject_colour", so each subject keeps its own colour on
                                // its card.
                                drawablecourse.setColor(Color.parseColor(mJsonArrayCourse.getJSONObject(i).getString("system_subject_colour")));
                                // SimpleDraweeView loads the subject logo from the URI string
                                // given in "system_subject_logo".
                                mTeacherCourseHolder.img_course_top_logo_1.setImageURI(mJsonArrayCourse.getJSONObject(i).getString("system_subject_logo"));
                                mTeacherCourseHolder.hrlin_course_top_1.setBackgroundDrawable(drawablecourse);
                                mTeacherCourseHolder.tv_course_grade_1.setText(mJsonArrayCourse.getJSONObject(i).getString("grade_name"));
                                mTeacherCourseHolder.tv_course_level_1.setText(mJsonArrayCourse.getJSONObject(i).getString("grade_short_name"));
                                // The title joins grade name and subject name with no separator; a
                                // grade_name of "G3" and a system_subject_name of "Math" give
                                // "G3Math".
                                mTeacherCourseHolder.tv_course_title_1.setText(mJsonArrayCourse.getJSONObject(i).getString("grade_name") + mJsonArrayCourse.getJSONObject(i).getString("system_subject_name"));
                                mTeacherCourseHolder.tv_course_teacher_1.setText(mJsonArrayCourse.getJSONObject(i).getString("teacher_name"));
                                // It uses the same kind of direct join: grade_name followed by
                                // grade_short_name, with nothing between.
                                mTeacherCourseHolder.tv_course_grade_level_1.setText(mJsonArrayCourse.getJSONObject(i).getString("grade_name") + mJsonArrayCourse.getJSONObject(i).getString("grade_short_name"));
                                // The card's listener is attached only after all fields above are
                                // read, so a missing key leaves the card visible but without a new
                                // listener.
                                mTeacherCourseHolder.lin_course_1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            mOnItemClickListener.onClick(mJsonArrayCourse.getJSONObject(finalI).getString("open_url"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            // Card 2 repeats the card 1 steps for the second course object, each
                            // with its own drawable built in this loop pass.
                            mTeacherCourseHolder.lin_course_2.setVisibility(View.VISIBLE);
                            try {

                                drawablecourse.setColor(Color.parseColor(mJsonArrayCourse.getJSONObject(i).getString("system_subject_colour")));
                                mTeacherCourseHolder.img_course_top_logo_2.setImageURI(mJsonArrayCourse.getJSONObject(i).getString("system_subject_logo"));
                                mTeacherCourseHolder.hrlin_course_top_2.setBackgroundDrawable(drawablecourse);
                                mTeacherCourseHolder.tv_course_grade_2.setText(mJsonArrayCourse.getJSONObject(i).getString("grade_name"));
                                mTeacherCourseHolder.tv_course_level_2.setText(mJsonArrayCourse.getJSONObject(i).getString("grade_short_name"));
                                mTeacherCourseHolder.tv_course_title_2.setText(mJsonArrayCourse.getJSONObject(i).getString("grade_name") + mJsonArrayCourse.getJSONObject(i).getString("system_subject_name"));
                                mTeacherCourseHolder.tv_course_teacher_2.setText(mJsonArrayCourse.getJSONObject(i).getString("teacher_name"));
                                mTeacherCourseHolder.tv_course_grade_level_2.setText(mJsonArrayCourse.getJSONObject(i).getString("grade_name") + mJsonArrayCourse.getJSONObject(i).getString("grade_short_name"));
                                mTeacherCourseHolder.lin_course_2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            mOnItemClickListener.onClick(mJsonArrayCourse.getJSONObject(finalI).getString("open_url"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

                break;

            case MainTeacherSchedule:
                TeacherScheduleHolder mTeacherScheduleHolder = (TeacherScheduleHolder) holder;
                // Schedule rows only show text: time, subject and class come straight from the
                // entry and no tap is bound.
                mTeacherScheduleHolder.tv_schedule_time.setText(mMainTeacherHolder.getScheduleTime());
                mTeacherScheduleHolder.tv_schedule_subject.setText(mMainTeacherHolder.getScheduleSubject());
                mTeacherScheduleHolder.tv_schedule_class.setText(mMainTeacherHolder.getScheduleClass());
                break;

        }
    }

    /**
     * There is one row per list entry; divider and header entries count as rows as well.
     */
    @Override
    public int getItemCount() {
        return mMainList.size();
    }

    /**
     * RecyclerView calls this before creating or binding a row, and the result picks both the
     * layout and the bind branch.
     */
    @Override
    public int getItemViewType(int position) {

        int itemType = 0;

        // Each known main type maps to itself. Any other value leaves itemType at 0, so an unknown
        // entry is built with the name layout and bound as a name row.
        switch (mMainList.get(position).getMainType()) {
            case MainTeacherName:
                itemType = MainTeacherName;
                break;
            case MainTeacherClass:
                itemType = MainTeacherClass;
                break;
            case MainTeacherNotice:
                itemType = MainTeacherNotice;
                break;
            case MainTeacherTitle:
                itemType = MainTeacherTitle;
                break;
            case MainTeacherTask:
                itemType = MainTeacherTask;
                break;
            case MainTeacherCourse:
                itemType = MainTeacherCourse;
                break;
            case MainTeacherSchedule:
                itemType = MainTeacherSchedule;
                break;
            case MainTeacherDivider:
                itemType = MainTeacherDivider;
                break;
        }

        return itemType;
    }

    private class TeacherNameHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_teacher_name)
        private TextView tv_teacher_name;

        @ViewInject(R.id.img_message_unread)
        private ImageView img_message_unread;

        @ViewInject(R.id.rlin_message)
        private RelativeLayout rlin_message;

        public TeacherNameHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * This holder covers three fixed class tiles, each with a square container and three labels:
     * short name, full name and subject. Slot numbers 1 to 3 match array indexes 0 to 2 in the
     * bind code.
     */
    private class TeacherClassHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.slin_teacher_class_1)
        private SquareLinearLayout slin_teacher_class_1;

        @ViewInject(R.id.slin_teacher_class_2)
        private SquareLinearLayout slin_teacher_class_2;

        @ViewInject(R.id.slin_teacher_class_3)
        private SquareLinearLayout slin_teacher_class_3;

        /**
         * This link's tap is bound to the entry's URL, not to any single class.
         */
        @ViewInject(R.id.tv_teacher_class_more)
        private TextView tv_teacher_class_more;

        @ViewInject(R.id.tv_teacher_class_1)
        private TextView tv_teacher_class_1;

        @ViewInject(R.id.tv_teacher_class_name_1)
        private TextView tv_teacher_class_name_1;

        @ViewInject(R.id.tv_teacher_class_subject_1)
        private TextView tv_teacher_class_subject_1;

        @ViewInject(R.id.tv_teacher_class_2)
        private TextView tv_teacher_class_2;

        @ViewInject(R.id.tv_teacher_class_name_2)
        private TextView tv_teacher_class_name_2;

        @ViewInject(R.id.tv_teacher_class_subject_2)
        private TextView tv_teacher_class_subject_2;

        @ViewInject(R.id.tv_teacher_class_3)
        private TextView tv_teacher_class_3;

        @ViewInject(R.id.tv_teacher_class_name_3)
        private TextView tv_teacher_class_name_3;

        @ViewInject(R.id.tv_teacher_class_subject_3)
        private TextView tv_teacher_class_subject_3;

        /**
         * The injection runs once per created holder; later binds for recycled holders reuse these
         * same view references.
         */
        public TeacherClassHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * This holder is for the notice row: a title that can be tapped and a time label.
     */
    private class TeacherNoticeHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_teacher_notice)
        private TextView tv_teacher_notice;

        @ViewInject(R.id.tv_teacher_notice_time)
        private TextView tv_teacher_notice_time;

        public TeacherNoticeHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * This holder is for a section heading with a "more" link beside it.
     */
    private class TeacherTitleHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_teacher_title)
        private TextView tv_teacher_title;

        @ViewInject(R.id.tv_teacher_title_more)
        private TextView tv_teacher_title_more;

        public TeacherTitleHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * 作业
     */
    private class TeacherTaskHolder extends RecyclerView.ViewHolder {

        /**
         * The task title label and the status badge are the views the bind code sets text on.
         */
        @ViewInject(R.id.tv_task_title)
        private TextView tv_task_title;

        @ViewInject(R.id.tv_task_show)
        private TextView tv_task_show;

        @ViewInject(R.id.tv_task_status)
        private TextView tv_task_status;

        /**
         * This is the row container whose click listener sends the task entry's URL.
         */
        @ViewInject(R.id.lin_task)
        private LinearLayout lin_task;

        public TeacherTaskHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);

        }
    }

    /**
     * This holder covers two course cards with the same field set, suffixed 1 and 2. Each has a
     * container, a header layout for the coloured background, a logo view and several labels.
     */
    private class TeacherCourseHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.lin_course_1)
        private LinearLayout lin_course_1;

        /**
         * The coloured header gets the GradientDrawable that has only its top corners rounded.
         */
        @ViewInject(R.id.hrlin_course_top_1)
        private HalfRelativeLayout hrlin_course_top_1;

        @ViewInject(R.id.tv_course_grade_level_1)
        private TextView tv_course_grade_level_1;

        @ViewInject(R.id.img_course_top_logo_1)
        private SimpleDraweeView img_course_top_logo_1;

        @ViewInject(R.id.tv_course_grade_1)
        private TextView tv_course_grade_1;

        @ViewInject(R.id.tv_course_level_1)
        private TextView tv_course_level_1;

        @ViewInject(R.id.tv_course_title_1)
        private TextView tv_course_title_1;

        @ViewInject(R.id.tv_course_teacher_1)
        private TextView tv_course_teacher_1;

        @ViewInject(R.id.lin_course_2)
        private LinearLayout lin_course_2;

        @ViewInject(R.id.hrlin_course_top_2)
        private HalfRelativeLayout hrlin_course_top_2;

        @ViewInject(R.id.tv_course_grade_level_2)
        private TextView tv_course_grade_level_2;

        @ViewInject(R.id.img_course_top_logo_2)
        private SimpleDraweeView img_course_top_logo_2;

        @ViewInject(R.id.tv_course_grade_2)
        private TextView tv_course_grade_2;

        @ViewInject(R.id.tv_course_level_2)
        private TextView tv_course_level_2;

        @ViewInject(R.id.tv_course_title_2)
        private TextView tv_course_title_2;

        @ViewInject(R.id.tv_course_teacher_2)
        private TextView tv_course_teacher_2;

        /**
         * Every course view above is injected here, once, when the holder is created.
         */
        public TeacherCourseHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * 课程
     */
    private class TeacherScheduleHolder extends RecyclerView.ViewHolder {

        /**
         * These three labels are the only views a schedule row binds.
         */
        @ViewInject(R.id.tv_schedule_time)
        private TextView tv_schedule_time;

        @ViewInject(R.id.tv_schedule_subject)
        private TextView tv_schedule_subject;

        @ViewInject(R.id.tv_schedule_class)
        private TextView tv_schedule_class;

        public TeacherScheduleHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * The divider row has no injected fields and binds no data; its inflated layout alone is what
     * appears.
     */
    private class TeacherDividerHolder extends RecyclerView.ViewHolder {
        public TeacherDividerHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Every tap except the message button goes through this single callback with a URL string. The
     * string is read either from the entry or from the "open_url" key of a class or course object.
     */
    public interface OnItemClickListener {
        void onClick(String url);
    }

    /**
     * The click handlers call this field directly when a tap happens, so it must be set before the
     * rows can be tapped.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * A later call replaces the earlier listener. Listeners that are already bound reach the new
     * one, because they read this field at tap time.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

}
