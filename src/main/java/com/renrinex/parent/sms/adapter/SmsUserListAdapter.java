/*
 * Binds a list of JSON recipient records into RecyclerView rows showing name, phone, an optional
 * state message and a send-status label. Each record needs the keys name, phone, sms_state_text
 * and an integer send_flag, plus a boolean check for rows with flag 2 in resend mode. The adapter
 * keeps no selection state of its own: taps on the state message or the checkbox go to the
 * registered OnItemClickListener with the row position. The checkbox image is redrawn from the
 * record's check value only on the next bind, so a tap changes nothing visible by itself.
 * setCanReSend switches every row between the status label and a checkbox by rebinding the whole
 * list.
 */
package com.renrinex.parent.sms.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SmsUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    /**
     * The constructor replaces this empty list with the caller's list reference, so later edits to
     * that list show only after a notify call.
     */
    private ArrayList<JSONObject> mSmsList = new ArrayList<>();

    /**
     * The context is used only to resolve the status label colors.
     */
    public SmsUserListAdapter(ArrayList<JSONObject> mSmsList, Context mContext) {
        this.mSmsList = mSmsList;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sms_user, parent, false);

        return new SmsHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final SmsHolder mSmsHolder = ((SmsHolder) holder);
        // Reads the record by the holder's current adapter position rather than the position
        // argument.
        final JSONObject mJsonSms = mSmsList.get(mSmsHolder.getAdapterPosition());

        try {
            // A missing key throws JSONException, which is caught at the end of the method, so the
            // rest of this row keeps whatever an earlier bind of the recycled holder left.
            mSmsHolder.tv_msm_user.setText(mJsonSms.getString("name"));
            mSmsHolder.tv_msm_phone.setText(mJsonSms.getString("phone"));

            mSmsHolder.tv_sms_error.setText(mJsonSms.getString("sms_state_text"));
            // An empty sms_state_text hides the message; any other text shows it and makes it
            // tappable.
            mSmsHolder.tv_sms_error.setVisibility(mJsonSms.getString("sms_state_text").equals("")
                    ?View.GONE
                    :View.VISIBLE);
            // Reads the position at click time so the callback gets the row's current index even
            // after items move.
            mSmsHolder.tv_sms_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClickQuestion(mSmsHolder.getAdapterPosition());
                }
            });

            // getInt throws when send_flag is missing; a flag outside 0 to 3 matches no case and
            // leaves the label text and color from an earlier bind.
            int sendFlag = mJsonSms.getInt("send_flag");

            switch (sendFlag) {
                case 0:
                    mSmsHolder.tv_msm_flag.setText("未发送");
                    mSmsHolder.tv_msm_flag.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
                    break;
                case 1:
                    mSmsHolder.tv_msm_flag.setText("成功");
                    mSmsHolder.tv_msm_flag.setTextColor(ContextCompat.getColor(mContext, R.color.front_green));
                    break;
                case 2:
                    mSmsHolder.tv_msm_flag.setText("失败");
                    mSmsHolder.tv_msm_flag.setTextColor(ContextCompat.getColor(mContext, R.color.front_red));
                    break;
                case 3:
                    mSmsHolder.tv_msm_flag.setText("发送中");
                    mSmsHolder.tv_msm_flag.setTextColor(ContextCompat.getColor(mContext, R.color.front_blue));
                    break;
            }

            // Resend mode hides the label with INVISIBLE, so it keeps its space, and shows the
            // checkbox in its place; the else branch reverses this.
            if (mCanReSend) {
                mSmsHolder.tv_msm_flag.setVisibility(View.INVISIBLE);
                mSmsHolder.img_sms_checked.setVisibility(View.VISIBLE);

                switch (sendFlag) {
                    case 0: // 未发送 不可点击
                        mSmsHolder.img_sms_checked.setImageResource(R.mipmap.icon_checkbox_nochecked);
                        mSmsHolder.img_sms_checked.setEnabled(false);
                        break;
                    case 1: // 成功 不可点击
                        mSmsHolder.img_sms_checked.setImageResource(R.mipmap.icon_checkbox_nochecked);
                        mSmsHolder.img_sms_checked.setEnabled(false);
                        break;
                    // Flag 2 is the only state whose checkbox is enabled; its image follows the
                    // record's check value, so check true shows the checked icon and false the
                    // unchecked one.
                    case 2:
                        mSmsHolder.img_sms_checked.setImageResource(R.mipmap.icon_checkbox_unchecked);
                        mSmsHolder.img_sms_checked.setEnabled(true);
                        mSmsHolder.img_sms_checked.setImageResource(mJsonSms.getBoolean("check")
                                ?R.mipmap.icon_checkbox_checked
                                :R.mipmap.icon_checkbox_unchecked);
                        mSmsHolder.img_sms_checked.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Passes the negation of the current value, so with check
                                    // false the listener gets onClick(position, true); the record
                                    // itself is not changed here.
                                    mOnItemClickListener.onClick(mSmsHolder.getAdapterPosition(), !mJsonSms.getBoolean("check"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 3: // 发送中 不可点击
                        mSmsHolder.img_sms_checked.setImageResource(R.mipmap.icon_checkbox_nochecked);
                        mSmsHolder.img_sms_checked.setEnabled(false);
                        break;
                }
            } else {
                mSmsHolder.tv_msm_flag.setVisibility(View.VISIBLE);
                mSmsHolder.img_sms_checked.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mSmsList.size();
    }

    /**
     * The annotated fields are filled by xUtils view injection from the inflated row layout.
     */
    private class SmsHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_msm_user)
        private AppCompatTextView tv_msm_user;
        @ViewInject(R.id.tv_msm_phone)
        private AppCompatTextView tv_msm_phone;
        @ViewInject(R.id.tv_msm_flag)
        private AppCompatTextView tv_msm_flag;
        @ViewInject(R.id.tv_sms_error)
        private AppCompatTextView tv_sms_error;

        @ViewInject(R.id.img_sms_checked)
        private AppCompatImageView img_sms_checked;

        public SmsHolder(View view) {
            super(view);

            x.view().inject(this, view);
        }
    }

    /**
     * Called from the row click handlers, so it has to be set before rows can be tapped.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * position is the row's adapter position and chekced is the requested new check value.
         */
        void onClick(int position, boolean chekced);
        /**
         * Fires when a row's state message is tapped.
         */
        void onClickQuestion(int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Starts false, so rows first show status labels instead of checkboxes.
     */
    private boolean mCanReSend = false;
    public void setCanReSend(boolean mCanReSend) {
        this.mCanReSend = mCanReSend;
        // Every row's layout depends on this flag, so the whole list is rebound.
        notifyDataSetChanged();
    }
}
