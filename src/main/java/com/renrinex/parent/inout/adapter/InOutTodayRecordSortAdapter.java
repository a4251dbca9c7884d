/*
 * Binds a list of InOutTodayModel to RecyclerView rows that show a student's photo, name, boarding
 * type and today's entry and exit records, all read from the model's JSON. A letter header is
 * shown on a row only when that row is the first in the list whose letters start with the same
 * character. getSectionForPosition finds that character and getPositionForSection finds its first
 * position, so the list must already be grouped by letter for each group to get one header. Row
 * taps reach the listener from setOnItemClickListener as adapter positions, so a listener must be
 * set before any row can be tapped.
 */
package com.renrinex.parent.inout.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.inout.model.InOutTodayModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InOutTodayRecordSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list itself, not a copy, so the
     * adapter reads whatever that list holds when it binds.
     */
    private ArrayList<InOutTodayModel> mStudentSortList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public InOutTodayRecordSortAdapter(ArrayList<InOutTodayModel> list, Context context) {
        this.mStudentSortList = list;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_student_entry_today_sort, parent, false);
        return new StudentSortHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The JSON object must hold face_image, study_way and record_list for the row to fill
        // completely.
        InOutTodayModel model = mStudentSortList.get(holder.getAdapterPosition());
        JSONObject json = model.getJsonData();
        final StudentSortHolder mStudentSortHolder = (StudentSortHolder) holder;
        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(holder.getAdapterPosition());
        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // Example: with letters "A", "A", "B", rows 0 and 2 show their letter and row 1 hides
            // it.
            mStudentSortHolder.tv_student_flag.setVisibility(View.VISIBLE);
            mStudentSortHolder.tv_student_flag.setText(model.getLetters());
        } else {
            mStudentSortHolder.tv_student_flag.setVisibility(View.GONE);
        }
        mStudentSortHolder.tv_entry_name.setText(model.getStudentName());
        // Clears the records added the last time this recycled holder was bound, so records do
        // not pile up or carry over to this student.
        mStudentSortHolder.lin_inout_today.removeAllViews();
        // A missing face_image, study_way or record_list key ends this block early. The other views
        // not yet set keep the values of the recycled holder.
        try {
            // Any study_way other than 0 or 1 leaves the type text and background as the recycled
            // holder had them.
            mStudentSortHolder.img_entry_logo.setImageURI(json.getString("face_image"));
            switch (json.getInt("study_way")) {
                case 0:
                    mStudentSortHolder.tv_entry_type.setText("住读");
                    mStudentSortHolder.tv_entry_type.setBackgroundResource(R.drawable.shape_inout_type_school);
                    break;
                case 1:
                    mStudentSortHolder.tv_entry_type.setText("走读");
                    mStudentSortHolder.tv_entry_type.setBackgroundResource(R.drawable.shape_inout_type_home);
                    break;
                default:
                    break;
            }
            // Each record is inflated from its own layout into lin_inout_today, in array order, so
            // the records stack as a list inside the row.
            JSONArray array = json.getJSONArray("record_list");
            for (int i = 0; i < array.length(); i++) {
                // This inner catch drops only a record with a missing key, and the remaining
                // records are still added.
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    View mView = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_inout_today_record, mStudentSortHolder.lin_inout_today, false);
                    AppCompatTextView tv_inout_time = (AppCompatTextView) mView.findViewById(R.id.tv_inout_time);
                    AppCompatTextView tv_inout_ning = (AppCompatTextView) mView.findViewById(R.id.tv_inout_ning);
                    AppCompatTextView tv_inout_status = (AppCompatTextView) mView.findViewById(R.id.tv_inout_status);
                    tv_inout_time.setText(jsonObject.getString("setup_time"));
                    tv_inout_ning.setText(jsonObject.getString("show_time_str"));
                    tv_inout_status.setText(jsonObject.getString("exit_type_name"));
                    // A device_type other than "in" or "out" keeps the status background from the
                    // record layout.
                    if (jsonObject.getString("device_type").equals("in")) {
                        tv_inout_status.setBackgroundResource(R.drawable.shape_inout_status_in);
                    } else if (jsonObject.getString("device_type").equals("out")) {
                        tv_inout_status.setBackgroundResource(R.drawable.shape_inout_status_out);
                    }
                    mStudentSortHolder.lin_inout_today.addView(mView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The position is read at click time, so the reported index stays current even if the row
        // has moved since it was bound.
        mStudentSortHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(mStudentSortHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mStudentSortList.size();
    }

    private class StudentSortHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_entry_logo)
        private SimpleDraweeView img_entry_logo;
        @ViewInject(R.id.tv_student_flag)
        private AppCompatTextView tv_student_flag;
        @ViewInject(R.id.tv_entry_name)
        private AppCompatTextView tv_entry_name;
        @ViewInject(R.id.tv_entry_type)
        private AppCompatTextView tv_entry_type;
        @ViewInject(R.id.lin_inout_today)
        private LinearLayout lin_inout_today;

        public StudentSortHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onClick(int position);
    }

    //获取指定位置的首字母的Char ascii值
    public int getSectionForPosition(int position) {
        // Returns the first char of the letters as an int, for example "B" gives 66. It is not
        // uppercased here, while getPositionForSection uppercases before comparing.
        return mStudentSortList.get(position).getLetters().charAt(0);
    }

    //根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
    public int getPositionForSection(int section) {
        // This is a linear scan run on every bind. It returns -1 when no row matches, which never
        // equals a bound position, so no header is shown.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mStudentSortList.get(i).getLetters();
            // Example: letters "b" give 'B' (66) here, which is compared against the section
            // value.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
