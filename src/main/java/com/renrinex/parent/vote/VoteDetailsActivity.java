/*
 * Displays one vote item's details for the parent side. goUI puts the item id in the "VoteItemId"
 * extra, and onCreate immediately calls GetVote. GetVote posts that id with the stored student
 * number to the parent service and writes the "info" fields into the bound views. Nothing is
 * cached, so each creation issues one request.
 */
package com.renrinex.parent.vote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_vote_details)
public class VoteDetailsActivity extends BaseActivity {
    private String TAG = VoteDetailsActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_vote_no)
    private AppCompatTextView tv_vote_no;
    @ViewInject(R.id.tv_vote_ticket_num)
    private AppCompatTextView tv_vote_ticket_num;
    @ViewInject(R.id.tv_vote_visit_num)
    private AppCompatTextView tv_vote_visit_num;
    @ViewInject(R.id.img_vote_value_logo)
    private SimpleDraweeView img_vote_value_logo;
    @ViewInject(R.id.tv_vote_content)
    private AppCompatTextView tv_vote_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();

        // Runs once per creation, so a recreated activity fetches the item again.
        GetVote();
    }

    @Event(value = R.id.lin_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void ShowView() {

    }

    /**
     * 获取项目详情
     */
    private void GetVote() {
        SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
        String mUrl = BaseApplication.Parent_App_Url;
        HashMap<String, String> mData = new HashMap<>();
        mData.put("service", "Information_ParentsVote.GetItemInfo");
        // The id comes only from the intent extra set by goUI.
        mData.put("id", getIntent().getStringExtra("VoteItemId"));
        mData.put("student_number", mSharedPreferences.getString("_Student_Id", ""));

        NetUtils.post(this, mUrl, mData, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject mJSONObject = new JSONObject(data.toString());
                    mJSONObject = mJSONObject.getJSONObject("info");
                    // The title is the item name followed by a fixed voting prompt.
                    tv_bar_title.setText(mJSONObject.getString("item_name") + "请您为TA投上一票");
                    // Fields are set in order: if a key is missing, JSONException stops the
                    // sequence, so the views set before it keep their new values and the ones
                    // after it stay unchanged.
                    tv_vote_no.setText(mJSONObject.getString("id"));
                    tv_vote_ticket_num.setText(mJSONObject.getString("vote_count"));
                    tv_vote_visit_num.setText(mJSONObject.getString("hits"));
                    // item_image is passed to the drawee view as a URI string to load.
                    img_vote_value_logo.setImageURI(mJSONObject.getString("item_image"));
                    tv_vote_content.setText(mJSONObject.getString("item_content"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // A failure only shows a toast; the views keep whatever the layout gives them.
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });

    }


    /**
     * Callers supply the vote item id here, and it becomes the "VoteItemId" extra that GetVote
     * reads.
     */
    public static void goUI(Context context, String mVoteId) {
        Intent intent = new Intent(context, VoteDetailsActivity.class);

        intent.putExtra("VoteItemId", mVoteId);
        context.startActivity(intent);
    }
}
