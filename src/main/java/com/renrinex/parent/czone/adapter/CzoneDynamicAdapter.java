/*
 * Renders a feed of posts, each a JSONObject, into cards showing the author, time, review status,
 * text, a three-column photo grid, tags, participants, inline comments and a praise icon, and
 * forwards taps to the OnItemClickListener given through setOnItemClickListener. The stored
 * "_User_Type" preference decides which controls appear: a "teacher" gets the review popup and an
 * active event tag. onCreateViewHolder builds each card's nested photo grid once, and
 * onBindViewHolder refills that grid's shared string list on every bind. The post list belongs to
 * the caller, who changes it and notifies this adapter.
 */
package com.renrinex.parent.czone.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class CzoneDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Read again on every bind and every tap, so a change to the stored user type shows on the
     * next bind without rebuilding the adapter.
     */
    private SharedPreferences mSharedPreferences = null;
    /**
     * The empty initial list is replaced in the constructor by the caller's list, kept by
     * reference; getItemCount and onBindViewHolder read it directly, so the caller edits that same
     * list and then notifies this adapter.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public CzoneDynamicAdapter(ArrayList<JSONObject> list, Context context) {
        mContext = context;
        mList = list;
        mSharedPreferences = BaseSharedPreferences.getSharedPreferences(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_czone_dynamic, parent, false);
        final Holder holder = new Holder(view);
        // Grid setup happens here rather than in onBindViewHolder so each card gets exactly one
        // layout manager, one spacing decoration and one photo adapter; adding the decoration on
        // every bind would stack spacing on recycled cards.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(parent.getContext(), 3);
        holder.rcyc_dynamic_photo.setLayoutManager(gridLayoutManager);
        holder.rcyc_dynamic_photo.addItemDecoration(new SpacesItemDecoration(4, 4, ContextCompat.getColor(parent.getContext(), R.color.bg_white)));
        // The photo adapter gets the holder's own mPhotoList by reference, so clearing and
        // refilling that list in onBindViewHolder, followed by notifyDataSetChanged, is enough to
        // show another post's photos.
        holder.mCzoneDynamicPhotoAdapter = new CzoneDynamicPhotoAdapter(holder.mPhotoList, parent.getContext());
        holder.rcyc_dynamic_photo.setAdapter(holder.mCzoneDynamicPhotoAdapter);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Holder holder = (Holder) viewHolder;
        // Any getString, getInt or getJSONArray below throws JSONException on a missing key, which
        // jumps to the catch at the end; views not reached yet keep whatever the recycled card
        // showed before.
        final JSONObject jsonObject = mList.get(holder.getAdapterPosition());
        try {

            holder.img_dynamic_user_logo.setImageURI(jsonObject.getString("avatar"));
            holder.tv_dynamic_user_name.setText(jsonObject.getString("name"));
            // The three fields are joined with a single space only before time_text, e.g. "Y1",
            // "S2" and "T" give "Y1S2 T".
            holder.tv_dynamic_user_time.setText(jsonObject.getString("academic_year") + jsonObject.getString("semester") + " " + jsonObject.getString("time_text"));
            // Teachers see the status area only for posts with load_examine equal to 1, and
            // tapping it opens the approve/reject popup; other users get a coloured badge driven
            // by status_text instead.
            if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
                // has() lets posts without load_examine hide the area instead of throwing.
                if (jsonObject.has("load_examine") && jsonObject.getInt("load_examine") == 1) {
                    holder.lin_dynamic_status.setVisibility(View.VISIBLE);
                    holder.tv_dynamic_status.setText("待审核");
                    holder.img_dynamic_status.setVisibility(View.VISIBLE);
                    holder.lin_dynamic_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The position is read at tap time, not bind time, so it still
                                // matches this post after items above it are inserted or removed.
                                showPopupWindowPass(view.getContext(), view, holder.getAdapterPosition(), jsonObject.getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Hidden views are also emptied because the same holder is reused for other
                    // posts.
                    holder.lin_dynamic_status.setVisibility(View.GONE);
                    holder.tv_dynamic_status.setText("");
                    holder.img_dynamic_status.setVisibility(View.GONE);
                }
            } else {
                // An empty status_text hides the badge; any other text is drawn on a rounded
                // rectangle filled with the colour the post supplies.
                if (jsonObject.getString("status_text").equals("")) {

                    holder.lin_dynamic_status.setVisibility(View.GONE);
                    holder.tv_dynamic_status.setText("");
                    holder.img_dynamic_status.setVisibility(View.GONE);

                } else {
                    GradientDrawable mGradientDrawable = new GradientDrawable();
                    mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    // The radius is 30 pixels, not density-scaled.
                    mGradientDrawable.setCornerRadius(30);
                    // Color.parseColor expects forms such as "#RRGGBB" or "#AARRGGBB", e.g.
                    // "#FF8800".
                    mGradientDrawable.setColor(Color.parseColor(jsonObject.getString("status_background_color")));
                    holder.lin_dynamic_status.setBackground(mGradientDrawable);
                    holder.lin_dynamic_status.setVisibility(View.VISIBLE);
                    holder.tv_dynamic_status.setText(jsonObject.getString("status_text"));
                    holder.img_dynamic_status.setVisibility(View.GONE);
                }
            }

            holder.tv_dynamic_content.setText(jsonObject.getString("title"));

            // Cleared first because the list belongs to the recycled holder; without this the
            // previous post's photos would stay in the grid.
            holder.mPhotoList.clear();
            JSONArray mJsonArrayPhoto = jsonObject.getJSONArray("imgs");
            for (int i = 0; i < mJsonArrayPhoto.length(); i++) {
                holder.mPhotoList.add(mJsonArrayPhoto.getString(i));
            }
            holder.mCzoneDynamicPhotoAdapter.notifyDataSetChanged();
            // A fresh listener is set on each bind; onClickPhoto receives the holder's live list,
            // whose contents change when the holder is bound to another post.
            holder.mCzoneDynamicPhotoAdapter.setOnItemClickListener(new CzoneDynamicPhotoAdapter.OnItemClickListener() {
                @Override
                public void onClick(int photoPosition) {
                    mOnItemClickListener.onClickPhoto(photoPosition, holder.mPhotoList);
                }

                @Override
                public void onRemove(int photoPosition) {

                }
            });

            // Teachers always see the event tag, styled as active when is_sign is 1 and muted
            // otherwise; other users see it only when is_sign is 1.
            if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
                holder.tv_dynamic_event.setVisibility(View.VISIBLE);
                if (jsonObject.getInt("is_sign") == 1) {
                    holder.tv_dynamic_event.setBackgroundResource(R.drawable.corner_czone_release_flag_event);
                    holder.tv_dynamic_event.setTextColor(ContextCompat.getColor(mContext, R.color.front_white));
                } else {
                    holder.tv_dynamic_event.setBackgroundResource(R.drawable.corner_czone_release_flag);
                    holder.tv_dynamic_event.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
                }
            } else {
                if (jsonObject.getInt("is_sign") == 1) {
                    holder.tv_dynamic_event.setVisibility(View.VISIBLE);
                    holder.tv_dynamic_event.setBackgroundResource(R.drawable.corner_czone_release_flag_event);
                    holder.tv_dynamic_event.setTextColor(ContextCompat.getColor(mContext, R.color.front_white));
                } else {
                    holder.tv_dynamic_event.setVisibility(View.GONE);
                    holder.tv_dynamic_event.setBackgroundResource(R.drawable.corner_czone_release_flag);
                    holder.tv_dynamic_event.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
                }
            }
            // The tap is forwarded only for teachers, checked again at tap time.
            holder.tv_dynamic_event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
                        mOnItemClickListener.onClickEvent(holder.getAdapterPosition());
                    }
                }
            });


            // Tags are joined with no separator, e.g. ["art","music"] becomes "artmusic"; an empty
            // array, or one holding only empty strings, hides the tag view.
            JSONArray mJsonArray = jsonObject.getJSONArray("tags");
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < mJsonArray.length(); i++) {
                stringBuffer.append(mJsonArray.getString(i));
            }
            if (stringBuffer.toString().equals("")) {
                holder.tv_dynamic_flag.setVisibility(View.GONE);
            } else {
                holder.tv_dynamic_flag.setVisibility(View.VISIBLE);
                holder.tv_dynamic_flag.setText(stringBuffer.toString());
            }

            // participants is one string shown after a fixed prefix, hidden when empty.
            if (jsonObject.getString("participants").equals("")) {
                holder.tv_dynamic_partake.setVisibility(View.GONE);
            } else {
                holder.tv_dynamic_partake.setVisibility(View.VISIBLE);
                holder.tv_dynamic_partake.setText("参与人:" + jsonObject.getString("participants"));
            }

            JSONArray mArrayComment = jsonObject.getJSONArray("comments");

            // Comment rows are rebuilt on every bind; without removing the old rows a card that
            // showed 3 comments and is rebound to a post with 1 would show 4.
            holder.lin_dynamic_comment.removeAllViews();
            for (int i = 0; i < mArrayComment.length(); i++) {

                final JSONObject mJsonComment = mArrayComment.getJSONObject(i);
                View view = LayoutInflater.from(holder.lin_dynamic_comment.getContext()).inflate(R.layout.item_dynamic_comment, holder.lin_dynamic_comment, false);
                AppCompatTextView tv_czone_dynamic_comment = view.findViewById(R.id.tv_czone_dynamic_comment);
                // reply 0 gives a plain "from : content" row; any other value names both sides
                // around a fixed blue-coloured label.
                if (mJsonComment.getInt("reply") == 0) {
                    tv_czone_dynamic_comment.setText(mJsonComment.getString("from_name") + " : " + mJsonComment.getString("content"));
                } else {
                    // Each supplied text is HTML-escaped before Html.fromHtml, so only the fixed
                    // font tag acts as markup and a name such as "<b>x" shows literally.
                    tv_czone_dynamic_comment.setText(Html.fromHtml(TextUtils.htmlEncode(mJsonComment.getString("from_name")) + " <font color='#43a1f9'>回复</font> " + TextUtils.htmlEncode(mJsonComment.getString("to_name")) + " : " + TextUtils.htmlEncode(mJsonComment.getString("content"))));
                }
                // A comment row passes the comment's id and whole object, while the comment icon
                // and text below pass "" and null, so the listener can tell a reply to a comment
                // from a new comment.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mOnItemClickListener.onClickComment(holder.getAdapterPosition(), mJsonComment.getString("id"), mJsonComment);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.lin_dynamic_comment.addView(view);
            }

            // my_praise 1 shows the filled icon, anything else the empty one; the praise tap below
            // only reports the position, so the icon changes only when this card is bound again
            // with new data.
            if (jsonObject.getInt("my_praise") == 1) {
                holder.img_dynamic_good.setImageResource(R.mipmap.icon_czone_dynamic_good_yes);
            } else {
                holder.img_dynamic_good.setImageResource(R.mipmap.icon_czone_dynamic_good_no);
            }

            holder.img_dynamic_good.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClickGood(holder.getAdapterPosition());
                }
            });

            holder.img_dynamic_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClickComment(holder.getAdapterPosition(), "", null);
                }
            });

            holder.tv_dynamic_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClickComment(holder.getAdapterPosition(), "", null);
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_dynamic_user_logo)
        private SimpleDraweeView img_dynamic_user_logo;
        @ViewInject(R.id.tv_dynamic_user_name)
        private AppCompatTextView tv_dynamic_user_name;
        @ViewInject(R.id.tv_dynamic_user_time)
        private AppCompatTextView tv_dynamic_user_time;
        @ViewInject(R.id.lin_dynamic_status)
        private LinearLayoutCompat lin_dynamic_status;
        @ViewInject(R.id.tv_dynamic_event)
        private AppCompatTextView tv_dynamic_event;
        @ViewInject(R.id.img_dynamic_status)
        private AppCompatImageView img_dynamic_status;
        @ViewInject(R.id.tv_dynamic_status)
        private AppCompatTextView tv_dynamic_status;
        @ViewInject(R.id.tv_dynamic_content)
        private AppCompatTextView tv_dynamic_content;
        @ViewInject(R.id.rcyc_dynamic_photo)
        private RecyclerView rcyc_dynamic_photo;
        @ViewInject(R.id.tv_dynamic_flag)
        private AppCompatTextView tv_dynamic_flag;
        @ViewInject(R.id.tv_dynamic_partake)
        private AppCompatTextView tv_dynamic_partake;
        @ViewInject(R.id.lin_dynamic_comment)
        private LinearLayoutCompat lin_dynamic_comment;
        @ViewInject(R.id.img_dynamic_good)
        private AppCompatImageView img_dynamic_good;
        @ViewInject(R.id.tv_dynamic_comment)
        private AppCompatTextView tv_dynamic_comment;
        @ViewInject(R.id.img_dynamic_comment)
        private AppCompatImageView img_dynamic_comment;
        /**
         * Set once in onCreateViewHolder and kept for the holder's life; it draws this holder's
         * mPhotoList.
         */
        private CzoneDynamicPhotoAdapter mCzoneDynamicPhotoAdapter;
        private ArrayList<String> mPhotoList = new ArrayList<>();


        public Holder(View itemView) {
            super(itemView);
            org.xutils.x.view().inject(this, itemView);
        }
    }

    /**
     * Listeners created during binding read this field when tapped, so already bound cards also
     * use a newly set listener.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * onClickPass comes from the review popup with status "1" or "0", onClickGood from the praise
     * icon, onClickComment from comment rows or the comment icon and text, onClickPhoto from the
     * photo grid, and onClickEvent from the event tag.
     */
    public interface OnItemClickListener {
        void onClickPass(int position, String status, String id);

        void onClickGood(int position);

        void onClickComment(int position, String commentId, JSONObject jsonComment);

        void onClick(int position);

        void onClickPhoto(int photoPosition, ArrayList<String> mPhotoList);

        void onClickEvent(int position);
    }

    /**
     * Shows a 240-pixel-wide popup with approve and reject rows just below the tapped status view;
     * the position and post id are fixed when it opens, not when a row is chosen.
     */
    private void showPopupWindowPass(final Context context, View parent, final int mPosition, final String mId) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_czone_dynamic_status_pass, null, false);
        final PopupWindow mPopupWindowAdd = new PopupWindow(popupView, 240, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindowAdd.setOutsideTouchable(true);
        LinearLayout lin_czone_popup_pass_ok = (LinearLayout) popupView.findViewById(R.id.lin_czone_popup_pass_ok);
        LinearLayout lin_czone_popup_pass_no = (LinearLayout) popupView.findViewById(R.id.lin_czone_popup_pass_no);
        // Both rows close the popup before reporting; approve sends status "1", reject sends "0".
        lin_czone_popup_pass_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowAdd.dismiss();
                mOnItemClickListener.onClickPass(mPosition, "1", mId);
            }
        });
        lin_czone_popup_pass_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowAdd.dismiss();
                mOnItemClickListener.onClickPass(mPosition, "0", mId);
            }
        });
        mPopupWindowAdd.showAsDropDown(parent, 0, 0);
    }
}
