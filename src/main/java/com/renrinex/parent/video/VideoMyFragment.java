/*
 * Lists the teacher's own broadcasts in a paged, pull-to-refresh list and lets each entry be
 * opened or managed. onViewCreated sets up the views and starts a refresh, whose listener drives
 * GetVideoList with the shared page counter; replies are appended into mVideoList, which
 * VideoTeacherAdapter reads directly. An item click of type 0 opens the entry's open_url in
 * WebActivity. Type 1 opens a bottom dialog whose buttons call UpdateVideo with a public_type of
 * 0, 1 or 3, or call DeleteVideo. Both of those show dialog while posting and, on a code 0 reply,
 * restart the refresh so the list reloads from page 1.
 */
package com.renrinex.parent.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.video.adapter.VideoTeacherAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.web.WebActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoMyFragment extends BaseFragment {
    private String TAG = VideoMyFragment.class.getName();

    //刷新控件
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.ryr_video_my)
    private RecyclerView ryr_video_my;

    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    private VideoTeacherAdapter mVideoTeacherAdapter;
    /**
     * Backing list shared with the adapter by reference; click positions index into it.
     */
    private ArrayList<JSONObject> mVideoList=new ArrayList<JSONObject>();

    /**
     * Next page to request, counted from 1; set by the listener, corrected by the server reply,
     * and stepped back by onFinished.
     */
    private int page=1;
    private int pageSize=10;

    /**
     * Creates the fragment with an empty arguments Bundle; no values are passed in.
     */
    public static VideoMyFragment newInstance() {
        VideoMyFragment fragment = new VideoMyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_video_my,container,false);
        // Binds the @ViewInject fields against this inflated view; this has to happen before
        // onViewCreated calls ShowView, which uses them.
        x.view().inject(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShowView();
        // Runs the listener's onRefresh, so the first load goes through the same path as a
        // pull-down.
        refresh.startRefresh();
    }

    private void ShowView() {
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(getContext());
        refresh.setBottomView(loadingView);

        ryr_video_my.setLayoutManager(new LinearLayoutManager(getContext()));
        ryr_video_my.addItemDecoration(new SpacesItemDecoration(0,10, ContextCompat.getColor(getContext(), R.color.line_divider)));
        mVideoTeacherAdapter = new VideoTeacherAdapter(mVideoList,getContext());
        ryr_video_my.setAdapter(mVideoTeacherAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh restarts at page 1, and the true flag clears the old list once a good
                // reply arrives.
                page=1;
                GetVideoList(true);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advanced before the request; the server's page value in the reply corrects it,
                // and a load that does not succeed steps it back.
                page=page+1;
                GetVideoList(false);
            }
        });

        mVideoTeacherAdapter.setOnItemClickListener(new VideoTeacherAdapter.OnItemClickListener() {
            @Override
            public void onClick(int type, int position) {
                // The adapter reports an action type plus a position into mVideoList: 0 opens the
                // entry, 1 shows the management dialog, and any other type does nothing.
                final JSONObject mVideoInfo=mVideoList.get(position);
                switch (type){
                    case 0:
                        try {
                            startActivity(new Intent(getContext(), WebActivity.class)
                                    .putExtra("Url",mVideoInfo.getString("open_url")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            // The entry's id is what every dialog action later sends as record_id;
                            // a missing id is only printed and no dialog opens.
                            DialogVideoOption(mVideoInfo.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:break;
                }

            }
        });
    }

    private void DialogVideoOption(final String mVideoId){
        // Skips the dialog while the host activity is finishing.
        if (getActivity().isFinishing()){
            return;
        }
        final AlertDialog dialog =new AlertDialog.Builder(getContext()).create();
        dialog.setCanceledOnTouchOutside(true);
        // show() comes before the window is configured: the custom layout is set on the window
        // afterwards, and the findViewById calls below look inside that content.
        dialog.show();

        Window window= dialog.getWindow();
        // The transparent background, bottom gravity and full width make the layout appear as a
        // sheet along the bottom edge.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.dialog_video_option);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing these two flags lets the dialog window take focus and the input method, and
        // SOFT_INPUT_STATE_VISIBLE requests the keyboard when the window gains focus.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        AppCompatTextView tv_video_dialog_1=window.findViewById(R.id.tv_video_dialog_1);
        tv_video_dialog_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option closes this chooser before its request starts; the request then
                // shows dialog by itself.
                dialog.dismiss();
                // The first three options send public_type 0, 1 and 3 in that order.
                UpdateVideo(mVideoId,0);
            }
        });

        AppCompatTextView tv_video_dialog_2=window.findViewById(R.id.tv_video_dialog_2);
        tv_video_dialog_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                UpdateVideo(mVideoId,1);
            }
        });

        AppCompatTextView tv_video_dialog_3=window.findViewById(R.id.tv_video_dialog_3);
        tv_video_dialog_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                UpdateVideo(mVideoId,3);
            }
        });

        AppCompatTextView tv_video_dialog_delete=window.findViewById(R.id.tv_video_dialog_delete);
        tv_video_dialog_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DeleteVideo(mVideoId);
            }
        });

        AppCompatTextView tv_video_dialog_cancel=window.findViewById(R.id.tv_video_dialog_cancel);
        tv_video_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts a delete of recordId to the teacher endpoint. While it runs, dialog is shown and
     * cannot be closed by an outside touch, and onFinished hides it whatever the outcome.
     */
    private void DeleteVideo(final String recordId){
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params=ServiceUrl.GetRequestParams(getContext(), BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service","Teacher_Broadcast.DeleteBroadcast");
        params.addQueryStringParameter("record_id",recordId);
        // Added last so the signature is computed over every other parameter.
        params.addQueryStringParameter("signature",ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG,result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result){
                try {
                    if(result.getInt("ret")!=200){
                        Toast.makeText(getContext(),result.getString("msg"),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    result = result.getJSONObject("data");
                    // On code 0 the server msg is shown and startRefresh reloads from page 1, so
                    // the removed entry disappears; any other code only shows msg and leaves the
                    // list as it is.
                    if(result.getInt("code")==0){
                        Toast.makeText(getContext(),result.getString("msg"),Toast.LENGTH_SHORT).show();
                        refresh.startRefresh();
                    }else{
                        Toast.makeText(getContext(),result.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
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
                dialog.dismiss();
            }
        });
    }

    /**
     * Handles the request and the reply the same way as DeleteVideo, but calls SetBroadcast and
     * adds publicType, which the dialog passes as 0, 1 or 3.
     */
    private void UpdateVideo(final String recordId,int publicType){
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params=ServiceUrl.GetRequestParams(getContext(), BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service","Teacher_Broadcast.SetBroadcast");
        params.addQueryStringParameter("record_id",recordId);
        params.addQueryStringParameter("public_type",String.valueOf(publicType));
        params.addQueryStringParameter("signature",ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG,result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result){
                try {
                    if(result.getInt("ret")!=200){
                        Toast.makeText(getContext(),result.getString("msg"),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    result = result.getJSONObject("data");
                    if(result.getInt("code")==0){
                        Toast.makeText(getContext(),result.getString("msg"),Toast.LENGTH_SHORT).show();
                        // Reloading from page 1 shows the entry with its new setting.
                        refresh.startRefresh();
                    }else{
                        Toast.makeText(getContext(),result.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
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
                dialog.dismiss();
            }
        });
    }

    /**
     * Requests one page of the teacher's broadcasts; unlike the parent list it sends no student
     * number. The boolean shadows the refresh layout field, so the layout is reached through
     * VideoMyFragment.this.
     */
    public void GetVideoList(final boolean refresh){
        RequestParams params=ServiceUrl.GetRequestParams(getContext(), BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service","Teacher_Broadcast.GetMyBroadcast");
        params.addQueryStringParameter("page",String.valueOf(page));
        params.addQueryStringParameter("page_size",String.valueOf(pageSize));
        params.addQueryStringParameter("signature",ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            // Starts false for each request and turns true once the server's page value has been
            // read.
            private boolean loaded;

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG,result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result){
                try {
                    if(result.getInt("ret")!=200){
                        Toast.makeText(getContext(),result.getString("msg"),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    result = result.getJSONObject("data");
                    // A nonzero code still notifies the adapter, although mVideoList is unchanged
                    // at this point.
                    if(result.getInt("code")!=0){
                        Toast.makeText(getContext(),result.getString("msg"),Toast.LENGTH_SHORT).show();
                        mVideoTeacherAdapter.notifyDataSetChanged();
                        return;
                    }
                    JSONObject data=result.getJSONObject("info").getJSONObject("broadcast_list");
                    JSONArray items=data.getJSONArray("items");
                    page=data.getInt("page");
                    // Set as soon as the server's page is taken, so a parse error in later fields
                    // keeps that page instead of stepping it back.
                    loaded=true;
                    // Load-more stays on only while page < page_count: page 2 of 5 keeps it on,
                    // page 5 of 5 turns it off.
                    if(page<data.getInt("page_count")) {
                        VideoMyFragment.this.refresh.setEnableLoadmore(true);
                    }else {
                        VideoMyFragment.this.refresh.setEnableLoadmore(false);
                    }
                    // Clearing only after the reply has been parsed this far keeps the old list in
                    // place when a reply is rejected or malformed.
                    if(refresh){
                        mVideoList.clear();
                    }

                    for (int i1 = 0; i1 < items.length(); i1++) {
                        mVideoList.add(items.getJSONObject(i1));
                    }

                    // Judged on the whole list, so the empty view appears only when there is
                    // nothing at all to show.
                    if(mVideoList.size()==0){
                        lin_nodata.setVisibility(View.VISIBLE);
                    }else{
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mVideoTeacherAdapter.notifyDataSetChanged();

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
                // A load-more that never read a server page steps back by one, for example from 4
                // to 3, so the next pull asks for page 4 again; a refresh already sits at 1.
                if(!loaded && !refresh){
                    page=page-1;
                }
                // Stops both the header and footer animations for every outcome, including error
                // and cancel.
                VideoMyFragment.this.refresh.finishRefreshing();
                VideoMyFragment.this.refresh.finishLoadmore();
            }
        });
    }
}
