/*
 * Screen that loads one image vote by id, shows its summary and a two-column grid of options, and
 * lets the user open an option's details or vote for it. goUI starts it with the vote id as an
 * extra. onCreate sets up the grid and then calls GetVote, whose response fills the header views,
 * rebuilds mList and refreshes the adapter. submitVote posts a vote and then calls GetVote again
 * so the counts update. Both requests pick the parent or teacher endpoint from the stored teacher
 * id.
 */
package com.renrinex.parent.vote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.vote.adapter.StudentVoteGoImageAdapter;
import com.renrinex.parent.vote.holder.StudentVoteGoHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_student_vote_image_go)
public class StudentVoteGoImageActivity extends BaseActivity {

    private String TAG = StudentVoteGoImageActivity.class.getName();
    @ViewInject(R.id.tv_vote_visit_num)
    private AppCompatTextView tv_vote_visit_num;
    @ViewInject(R.id.tv_vote_ticket_num)
    private AppCompatTextView tv_vote_ticket_num;
    @ViewInject(R.id.tv_vote_key_num)
    private AppCompatTextView tv_vote_key_num;
    @ViewInject(R.id.tv_vote_end)
    private AppCompatTextView tv_vote_end;
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_vote_time)
    private AppCompatTextView tv_vote_time;
    @ViewInject(R.id.tv_vote_content)
    private AppCompatTextView tv_vote_content;
    @ViewInject(R.id.ryr_student_vote_go)
    private RecyclerView ryr_student_vote_go;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    /**
     * Backing data for the grid; click positions index into this list, so it has to hold the same
     * items in the same order as the adapter shows.
     */
    private ArrayList<StudentVoteGoHolder> mList = new ArrayList<>();
    private StudentVoteGoImageAdapter mAdapter;

    /**
     * Last vote state read from the server, handed to the adapter on each load.
     */
    private int voteState = 0;

    private int voteNum = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView must run before GetVote because the request's success callback uses mAdapter,
        // which ShowView creates.
        ShowView();

        GetVote();
    }

    private void ShowView() {
        tv_bar_title.setText("投票");

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        ryr_student_vote_go.setLayoutManager(layoutManager);
        ryr_student_vote_go.addItemDecoration(new SpacesItemDecoration(0, 0,
                ContextCompat.getColor(this, R.color.line_divider)));
        mAdapter = new StudentVoteGoImageAdapter(mList, this);
        ryr_student_vote_go.setAdapter(mAdapter);
        ryr_student_vote_go.setNestedScrollingEnabled(false);
        mAdapter.setOnItemClickListener(new StudentVoteGoImageAdapter.OnItemClickListener() {
            @Override
            public void onClick(int type, int position) {
                // The item is looked up before the type is checked, and its "id" field is what
                // both actions send.
                JSONObject jsonObject = mList.get(position).getJsonData();
                // Type 0 opens the option's detail screen and type 1 votes for it; any other type
                // is ignored. A missing "id" throws a JSONException, which is only printed.
                switch (type) {
                    case 0:
                        try {
                            VoteDetailsActivity.goUI(StudentVoteGoImageActivity.this, jsonObject.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            submitVote(jsonObject.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * xUtils routes clicks on lin_bar_back to this method through the Event annotation.
     */
    @Event(value = R.id.lin_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    //获取投票明细
    private void GetVote() {
        // An empty or missing _Teacher_Id marks a parent, who calls the parents service and also
        // sends the stored _Student_Id; otherwise the teacher service is called without a student
        // number.
        SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
        String url;
        HashMap<String, String> hashmap = new HashMap<>();
        if (sharedPreferences.getString("_Teacher_Id", "").equals("")) {
            url = BaseApplication.Parent_App_Url;
            hashmap.put("service", "Information_ParentsVote.GetVoteItems");
            hashmap.put("student_number", sharedPreferences.getString("_Student_Id", ""));
        } else {
            url = BaseApplication.Teacher_App_Url;
            hashmap.put("service", "Information_TeacherVote.GetVoteItems");
        }
        // The vote id comes from the VoteId extra set in goUI.
        hashmap.put("vote_id", getIntent().getStringExtra("VoteId"));

        NetUtils.post(this, url, hashmap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object msg) {
                try {
                    // Expects info.vote with the summary fields and info.items with the options; a
                    // missing key throws and is only printed, leaving views set before the failure
                    // updated while the list stays as it was.
                    JSONObject jsonObject = new JSONObject(msg.toString());
                    JSONObject object = jsonObject.getJSONObject("info");
                    JSONObject object1 = object.getJSONObject("vote");
                    voteState = object1.getInt("state");
                    mAdapter.setVoteStatus(voteState);
                    //截止时间
                    tv_vote_end.setText("截止时间:" + object1.getString("end_date"));
                    //选项数量
                    tv_vote_key_num.setText(object1.getString("item_total"));
                    //投票数量
                    tv_vote_ticket_num.setText(object1.getString("vote_total"));
                    //访问量
                    tv_vote_visit_num.setText(object1.getString("views"));
                    //时间区间
                    tv_vote_time.setText(object1.getString("begin_date") + "-" + object1.getString("end_date"));
                    //投票详情
                    tv_vote_content.setText(object1.getString("content"));

                    //选项列表
                    JSONArray jsonArray = object.getJSONArray("items");
                    // Cleared and rebuilt on each load, so a reload after voting replaces the old
                    // options instead of adding to them.
                    mList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object2 = jsonArray.getJSONObject(i);
                        StudentVoteGoHolder holder = new StudentVoteGoHolder();
                        holder.setVoteId(object2.getString("id"));
                        holder.setVoteNumToday(object2.getInt("today_vote"));
                        holder.setJsonData(object2);
                        mList.add(holder);
                    }
                    // The adapter is told to redraw only after the list has been fully rebuilt.
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                Toast.makeText(x.app(), err, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 提交投票
     */
    private void submitVote(String id) {
        // The progress dialog shown here is dismissed in onFinish.
        dialog.show();
        SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
        String url;
        HashMap<String, String> hashmap = new HashMap<>();
        // Same role choice as in GetVote, using the DoImgVote services.
        if (sharedPreferences.getString("_Teacher_Id", "").equals("")) {
            url = BaseApplication.Parent_App_Url;
            hashmap.put("service", "Information_ParentsVote.DoImgVote");
            hashmap.put("student_number", sharedPreferences.getString("_Student_Id", ""));
        } else {
            url = BaseApplication.Teacher_App_Url;
            hashmap.put("service", "Information_TeacherVote.DoImgVote");
        }
        // The vote id goes under the key "id" here, not "vote_id" as in GetVote, and the chosen
        // option goes under "item_id".
        hashmap.put("id", getIntent().getStringExtra("VoteId"));
        hashmap.put("item_id", id);

        NetUtils.post(this, url, hashmap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.toString());
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Reloads the vote so the counts and the adapter's vote state reflect the new
                    // vote; a response without "msg" throws before this line and skips the reload.
                    GetVote();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                Toast.makeText(x.app(), err, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Entry point for other screens; the voteId passed here is what both requests read back as
     * VoteId.
     */
    public static void goUI(Context mContext, String voteId) {
        Intent it = new Intent(mContext, StudentVoteGoImageActivity.class);
        it.putExtra("VoteId", voteId);
        mContext.startActivity(it);
    }
}
