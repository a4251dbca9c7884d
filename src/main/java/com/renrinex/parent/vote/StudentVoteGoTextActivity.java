/*
 * Shows a text-option vote: it loads the vote and its items from the server, lets the user tick
 * items within today's remaining vote count, and posts the ticked item ids. onCreate sets up the
 * views and adapter, then GetVote fetches the data. The vote state and today's usable count from
 * that response are shared fields that drive click handling, the counter text and whether the
 * submit button shows. The stored teacher id chooses the parent or teacher endpoint for both
 * requests, and a successful submit calls GetVote again to refresh everything.
 */
package com.renrinex.parent.vote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.vote.adapter.StudentVoteGoTextAdapter;
import com.renrinex.parent.vote.holder.StudentVoteGoHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_student_vote_text_go)
public class StudentVoteGoTextActivity extends BaseActivity {

    private String TAG = StudentVoteGoTextActivity.class.getName();

    @ViewInject(R.id.tv_vote_title)
    private AppCompatTextView tv_vote_title;
    @ViewInject(R.id.tv_vote_content)
    private AppCompatTextView tv_vote_content;
    @ViewInject(R.id.tv_vote_end)
    private AppCompatTextView tv_vote_end;
    @ViewInject(R.id.tv_vote_num)
    private AppCompatTextView tv_vote_num;
    @ViewInject(R.id.ryr_student_vote_go)
    private RecyclerView ryr_student_vote_go;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    /**
     * Formats the vote end time for display, using local time from the Calendar default.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private StudentVoteGoTextAdapter mAdapter;
    private ArrayList<StudentVoteGoHolder> mList = new ArrayList<>();

    /**
     * Holds the server "state". Clicks toggle items only at 1, and 2 shows a not-started toast. 3
     * is also set locally when the vote is open but no votes are left. 0 is the value before
     * loading, when clicks do nothing.
     */
    private int voteState = 0;
    /**
     * Holds today's usable vote count from the server, the upper bound on how many items may be
     * ticked at once.
     */
    private int voteNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        GetVote();
    }

    private void ShowView() {

        tv_bar_title.setText("投票");
        tv_bar_right.setText("提交");

        SinaRefreshView sinaRefreshView = new SinaRefreshView(this);
        sinaRefreshView.setArrowResource(R.mipmap.arrow);
        sinaRefreshView.setTextColor(0xff745d5c);

        ryr_student_vote_go.setLayoutManager(new LinearLayoutManager(this));
        ryr_student_vote_go.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));
        mAdapter = new StudentVoteGoTextAdapter(mList, this);
        ryr_student_vote_go.setAdapter(mAdapter);
        ryr_student_vote_go.setNestedScrollingEnabled(false);

        mAdapter.setOnItemClickListener(new StudentVoteGoTextAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {

                switch (voteState) {
                    case 1:
                        // Only items with no vote today can be toggled; taps on items already
                        // voted for today are ignored.
                        if (mList.get(position).getVoteNumToday() == 0) {
                            // The item is toggled before counting so the count includes the new
                            // choice. With voteNum 2 and two items ticked, a third tap makes the
                            // count 3, which is over 2, so the toggle is undone.
                            mList.get(position).setCheck(!mList.get(position).isCheck());
                            int vote = 0;
                            for (int i = 0; i < mList.size(); i++) {
                                if (mList.get(i).isCheck()) {
                                    vote++;
                                }
                            }
                            if (vote <= voteNum) {
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Reverts the toggle, so the list is unchanged and needs no
                                // refresh.
                                mList.get(position).setCheck(!mList.get(position).isCheck());
                                Toast.makeText(x.app(), "对不起，您只有" + voteNum + "票", Toast.LENGTH_SHORT).show();
                            }
                            // Runs after both outcomes so the remaining count and the submit
                            // button colour match the ticks.
                            SetVoteNum();
                        }
                        break;
                    case 2:
                        Toast.makeText(x.app(), "投票未开始", Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });

    }

    @Event(value = {R.id.img_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = {R.id.tv_bar_right}, type = View.OnClickListener.class)
    private void onClickSubmit(View view) {
        // Joins the ticked ids with commas; ids 5 and 9 give "5,9," and the trailing comma is
        // removed below, giving "5,9".
        StringBuffer items = new StringBuffer();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isCheck()) {
                items.append(mList.get(i).getVoteId() + ",");
            }
        }
        // An empty buffer means nothing is ticked, so no request is sent.
        if (items.length() != 0) {
            items.deleteCharAt(items.length() - 1);
            submitVote(items.toString());
        } else {
            Toast.makeText(this, "请至少选择一个项", Toast.LENGTH_SHORT).show();
        }
    }

    private void GetVote() {

        SharedPreferences preferences = BaseSharedPreferences.getSharedPreferences(this);
        String url;
        HashMap<String, String> params = new HashMap<>();
        String teacher_id = preferences.getString("_Teacher_Id", "");

        // An empty teacher id selects the parent endpoint, which also needs the student number.
        // Otherwise the teacher endpoint is used without it.
        if (teacher_id.equals("")) {
            url = BaseApplication.Parent_App_Url;
            params.put("service", "Information_ParentsVote.GetVoteItems");
            params.put("student_number", preferences.getString("_Student_Id", ""));
        } else {
            url = BaseApplication.Teacher_App_Url;
            params.put("service", "Information_TeacherVote.GetVoteItems");
        }

        // The vote id comes from the extra put by goUI.
        params.put("vote_id", getIntent().getStringExtra("VoteId"));

        NetUtils.post(this, url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    JSONObject info = jsonObject.getJSONObject("info");
                    JSONObject vote = info.getJSONObject("vote");

                    tv_vote_title.setText(vote.getString("subject"));
                    tv_vote_content.setText(vote.getString("content"));
                    Calendar cd = Calendar.getInstance();
                    // end_date is in seconds and Calendar needs milliseconds, so 86400 becomes
                    // 86400000.
                    cd.setTimeInMillis(vote.getLong("end_date") * 1000);
                    tv_vote_end.setText("投票截止:" + sDateFormat.format(cd.getTime()));

                    voteState = vote.getInt("state");
                    voteNum = vote.getInt("today_usable_num");

                    JSONArray items = info.getJSONArray("items");
                    // Cleared first so a reload after submitting replaces the items instead of
                    // appending to them.
                    mList.clear();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        StudentVoteGoHolder item_txt = new StudentVoteGoHolder();
                        item_txt.setVoteId(item.getString("id"));
                        item_txt.setVoteNumHistory(item.getInt("history_vote"));
                        item_txt.setVoteNumToday(item.getInt("today_vote"));
                        // Ticks are reset on every load, so a reload after submitting starts with
                        // nothing selected.
                        item_txt.setCheck(false);
                        item_txt.setJsonData(item);
                        mList.add(item_txt);
                    }
                    // Runs while voteState still holds the server value, so an open vote with no
                    // votes left shows a remaining count of 0 rather than the ended text.
                    SetVoteNum();
                    // An open vote with no votes left today is treated as state 3, which blocks
                    // clicks and hides the submit button.
                    if (voteNum == 0 && voteState == 1) {
                        voteState = 3;
                    }

                    // Passes the final state, including any local change to 3, to the adapter.
                    mAdapter.setVoteStatus(voteState);

                    // Submit is shown only for an open vote with votes left. It starts grey, and
                    // SetVoteNum turns it white once an item is ticked.
                    if (voteState == 1) {
                        tv_bar_right.setTextColor(ContextCompat.getColor(StudentVoteGoTextActivity.this, R.color.front_gray));
                        tv_bar_right.setVisibility(View.VISIBLE);
                    } else {
                        tv_bar_right.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(x.app(), errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });

    }

    private void submitVote(String items) {
        // The dialog stays up until onFinish dismisses it.
        dialog.show();

        SharedPreferences preferences = BaseSharedPreferences.getSharedPreferences(this);
        String url;
        HashMap<String, String> params = new HashMap<>();
        String teacher_id = preferences.getString("_Teacher_Id", "");

        if (teacher_id.equals("")) {
            url = BaseApplication.Parent_App_Url;
            params.put("service", "Information_ParentsVote.DoTextVote");
            params.put("student_number", preferences.getString("_Student_Id", ""));
        } else {
            url = BaseApplication.Teacher_App_Url;
            params.put("service", "Information_TeacherVote.DoTextVote");
        }

        // This request sends the vote id under "id", whereas GetVote sends it under "vote_id".
        params.put("id", getIntent().getStringExtra("VoteId"));
        params.put("item_ids", items);

        NetUtils.post(this, url, params, new NetUtils.NetCallBackListener() {

            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Reloads so that today's counts, the usable count and the state reflect the
                    // vote just cast.
                    GetVote();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(x.app(), errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Counts the ticked items and writes the counter text for the current state. At state 1 it
     * shows voteNum minus the ticked count, so 3 usable and 1 ticked shows 2, and it colours the
     * submit text white when anything is ticked or grey when nothing is.
     */
    private void SetVoteNum() {
        int vote = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isCheck()) {
                vote++;
            }
        }
        switch (voteState) {
            // State 0 leaves the counter text untouched.
            case 0:
                break;
            case 1:
                tv_vote_num.setText("今日剩余投票数:" + (voteNum - vote));
                if (vote != 0) {
                    tv_bar_right.setTextColor(ContextCompat.getColor(StudentVoteGoTextActivity.this, R.color.front_white));
                } else {
                    tv_bar_right.setTextColor(ContextCompat.getColor(StudentVoteGoTextActivity.this, R.color.front_gray));
                }
                break;
            case 2:
                tv_vote_num.setText("未开始");
                break;
            case 3:
                tv_vote_num.setText("已结束");
                break;
        }
    }

    /**
     * Starts the screen with the vote id as the "VoteId" extra, which GetVote and submitVote both
     * read.
     */
    public static void goUI(Context context, String voteId) {
        Intent intent = new Intent(context, StudentVoteGoTextActivity.class);
        intent.putExtra("VoteId", voteId);
        context.startActivity(intent);
    }

}
