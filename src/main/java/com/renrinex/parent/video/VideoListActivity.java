/*
 * Shows a paged, pull-to-refresh list of broadcast videos for the student whose id is kept in
 * shared preferences, and opens a tapped item's open_url in WebActivity. onCreate builds the views
 * and then starts a refresh. The refresh layout's listener calls GetVideoList, first setting the
 * page field to 1 for a refresh or raising it by one for load-more. Each reply's items are
 * appended to mVideoList, which the adapter reads directly, and the list is changed only inside
 * the callback, followed by notifyDataSetChanged. The page field is shared by the listener and the
 * callback: the server's page replaces it on success, and onFinished rolls back a load-more that
 * did not complete.
 */
package com.renrinex.parent.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.video.adapter.VideoAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.web.WebActivity;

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

@ContentView(R.layout.activity_video_list)
public class VideoListActivity extends BaseActivity {
    private String TAG = VideoListActivity.class.getName();

    @ViewInject(R.id.ryr_video)
    private RecyclerView ryr_video;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;


    private VideoAdapter mVideoAdapter;
    /**
     * Backing list handed to VideoAdapter, which reads it directly; item clicks index into it by
     * position, so it holds the raw item objects in display order.
     */
    private ArrayList<JSONObject> mVideoList=new ArrayList<JSONObject>();

    /**
     * Next page to request, counted from 1; written by the refresh listener and by the response
     * callback.
     */
    private int page=1;
    private int pageSize=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Fires the listener's onRefresh, so the first page loads through the same path as a
        // pull-down; ShowView must run first so the header and listener exist.
        refresh.startRefresh();
    }

    @Event(value ={R.id.img_back},type = View.OnClickListener.class)
    private void onClickBack(View view){
        onBackPressed();
    }

    private void ShowView() {
        tv_bar_title.setText("录播");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_video.setLayoutManager(new LinearLayoutManager(this));
        ryr_video.addItemDecoration(new SpacesItemDecoration(0,1, ContextCompat.getColor(this, R.color.line_divider)));
        mVideoAdapter = new VideoAdapter(mVideoList,this);
        ryr_video.setAdapter(mVideoAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh restarts at page 1; the true flag makes the callback clear mVideoList
                // before appending.
                page=1;
                GetVideoList(true);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request. A successful reply replaces it with the server's
                // own page value; a failed one restores the previous value.
                page=page+1;
                GetVideoList(false);
            }
        });

        mVideoAdapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // If the item has no open_url, getString throws, the exception is only printed,
                // and nothing opens.
                JSONObject mVideoInfo=mVideoList.get(position);
                try {
                    startActivity(new Intent(VideoListActivity.this, WebActivity.class)
                            .putExtra("Url",mVideoInfo.getString("open_url")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts one page request and merges the reply into mVideoList. The boolean parameter shadows
     * the refresh layout field, which is why the callback reaches the layout through
     * VideoListActivity.this.
     */
    private void GetVideoList(final boolean refresh){
        SharedPreferences sp= BaseSharedPreferences.getSharedPreferences(this);
        RequestParams params=ServiceUrl.GetRequestParams(this, BaseApplication.Parent_App_Url);
        params.addQueryStringParameter("service","Information_Service.GetBroadcastList");
        params.addQueryStringParameter("student_number",sp.getString("_Student_Id",""));
        params.addQueryStringParameter("page",String.valueOf(page));
        params.addQueryStringParameter("page_size",String.valueOf(pageSize));
        // The signature is computed from params after every other query parameter has been added,
        // so a parameter added later would not be part of its input.
        params.addQueryStringParameter("signature",ServiceUrl.SortRequestParams(params));
        // Captured when the call is made. For load-more it is the value before the increment (page
        // 3 gives 2), which onFinished restores if this load fails. For a refresh it is 0 and
        // never used.
        final int prevPage=page-1;
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            // One flag per request, set only at the very end of a fully handled reply.
            private boolean loaded=false;

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG,result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result){
                try {
                    // Two status layers: the outer ret must be 200, then data.code must be 0.
                    // Either failure shows the server msg and leaves the list untouched, and
                    // loaded stays false.
                    if(result.getInt("ret")!=200){
                        Toast.makeText(VideoListActivity.this,result.getString("msg"),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    result = result.getJSONObject("data");
                    if(result.getInt("code")!=0){
                        Toast.makeText(VideoListActivity.this,result.getString("msg"),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject data=result.getJSONObject("info").getJSONObject("broadcast_list");
                    JSONArray items=data.getJSONArray("items");
                    // The server's page replaces the local value. Load-more stays enabled only
                    // while page < page_count, so page 3 of 3 turns it off.
                    page=data.getInt("page");
                    if(page<data.getInt("page_count")) {
                        VideoListActivity.this.refresh.setEnableLoadmore(true);
                    }else {
                        VideoListActivity.this.refresh.setEnableLoadmore(false);
                    }
                    if(refresh){
                        mVideoList.clear();
                    }

                    for (int i1 = 0; i1 < items.length(); i1++) {
                        mVideoList.add(items.getJSONObject(i1));
                    }

                    // The empty view is based on the whole list, so an empty later page does not
                    // show it once earlier items exist.
                    if(mVideoList.size()==0){
                        lin_nodata.setVisibility(View.VISIBLE);
                    }else{
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mVideoAdapter.notifyDataSetChanged();
                    loaded=true;

                } catch (JSONException e) {
                    Log.d(TAG,e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Runs after success, error and cancel alike, so neither the header nor the footer
                // keeps spinning.
                VideoListActivity.this.refresh.finishRefreshing();
                VideoListActivity.this.refresh.finishLoadmore();
                // A load-more that did not finish (error, cancel, non-200, nonzero code or parse
                // error) puts page back, so the next pull asks for the same page again; a refresh
                // is left at 1.
                if(!refresh && !loaded){
                    page=prevPage;
                }
            }
        });
    }
    /**
     * Static entry point that starts this screen from any Context.
     */
    public static void goUI(Context mContext) {
        mContext.startActivity(new Intent(mContext,VideoListActivity.class));
    }
}
