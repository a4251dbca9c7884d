/*
 * Lets the user pick one child and returns that choice to the caller. onCreate builds the list and
 * its adapter first, then posts Client_PersonalCenter.GetCenterInfo through xUtils. AnalysisData
 * copies children_list from the response into mKidList, the same list the adapter was built with,
 * and then notifies the adapter. A tap on a row reaches the adapter's listener, which sets
 * RESULT_OK with the child's code and finishes. A failed request or a non-success reply only shows
 * a toast.
 */
package com.renrinex.parent.kid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.kid.adapter.KidAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Lists the user's children for a purchase. A tap returns RESULT_OK with the child's identity as
 * "KidId".
 */
@ContentView(R.layout.activity_kid_buy_list)
public class KidBuyListActivity extends BaseActivity {
    private String TAG = KidBuyListActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;//标题
    @ViewInject(R.id.ryr_kid)
    private RecyclerView ryr_kid;//孩子列表

    private KidAdapter mKidAdapter;
    /**
     * Handed to mKidAdapter in ShowView. It is refilled in place and never reassigned.
     */
    private ArrayList<JSONObject> mKidList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();         //初始化
        // ShowView must run before GetKidList, because AnalysisData calls notifyDataSetChanged on
        // mKidAdapter.
        GetKidList();       //获取数据
    }

    /**
     * 初始化
     */
    private void ShowView() {
        tv_bar_title.setText("选择孩子");
        ryr_kid.setLayoutManager(new LinearLayoutManager(this));
        mKidAdapter = new KidAdapter(mKidList, this);
        ryr_kid.setAdapter(mKidAdapter);
        mKidAdapter.setOnItemClickListener(new KidAdapter.OnItemClickListener() {
            @Override
            public void onClick(String identity_code) {
                // Only the identity code goes back to the caller, under KidId.
                setResult(RESULT_OK, new Intent().putExtra("KidId", identity_code));
                finish();
            }
        });
    }

    /**
     * 头部返回单击方法
     *
     * @param view
     */
    @Event(value = {R.id.tv_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * 获取孩子列表
     */
    private void GetKidList() {
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "http://appapi.school-app.example/Client");
        // The service name travels as a query parameter on the request that
        // ServiceUrl.GetRequestParams built.
        mRequestParams.addQueryStringParameter("service", "Client_PersonalCenter.GetCenterInfo");
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(KidBuyListActivity.this, "获取孩子列表失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Status is checked at two levels: ret 200 means the call went through, and
                    // data.code 0 means it succeeded. For example, ret 200 with code 1 shows
                    // data.msg and leaves the list unchanged.
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                JSONArray mJsonArrayKid = mJsonData.getJSONObject("info").getJSONArray("children_list");
                                // Cleared before adding, so a repeated load replaces the rows
                                // instead of appending to them.
                                mKidList.clear();
                                for (int i = 0; i < mJsonArrayKid.length(); i++) {
                                    mKidList.add(mJsonArrayKid.getJSONObject(i));
                                }
                                mKidAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(KidBuyListActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // Any ret other than 200 shows the top-level msg instead.
                        default:
                            Toast.makeText(KidBuyListActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key ends parsing here with only a log line, and no
                    // toast is shown.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
}
