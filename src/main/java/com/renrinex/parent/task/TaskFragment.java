/*
 * Shows a paged, pull-to-refresh list of homework entries for one student, optionally filtered by
 * subject, and opens a detail screen when an entry is tapped. The subject arrives through the
 * fragment arguments set by newInstance and read in onCreate. onViewCreated wires up the refresh
 * layout, list and adapter, then starts a refresh. Pull-down and load-more both go through
 * GetTaskList, which posts a signed request and, on success, replaces or extends mTaskList, the
 * list given to the adapter. The page field is shared by the refresh callbacks and the response
 * handlers, which keep it in step with the server's reply.
 */
package com.renrinex.parent.task;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.task.adapter.TaskAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TaskFragment extends BaseFragment {
    private String TAG=TaskFragment.class.getName();
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    private TaskAdapter mTaskAdapter;
    @ViewInject(R.id.ryr_task)
    private RecyclerView ryr_task;
    /**
     * Given to TaskAdapter in ShowView; AnalysisData is the only place that clears or appends to
     * it, and each such change is followed by notifyDataSetChanged.
     */
    private ArrayList<JSONObject> mTaskList=new ArrayList<>();
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;


    private static final String  SUBJECT_ID="subjectid";

    private String mSubjectId;
    public TaskFragment() {
    }
    /**
     * The subject goes into the argument bundle rather than a field so it survives the system
     * recreating the fragment; onCreate reads it back.
     */
    public static TaskFragment newInstance(String subjectId) {
        TaskFragment fragment = new TaskFragment();
        Bundle args = new Bundle();
        args.putString(SUBJECT_ID, subjectId);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSubjectId = getArguments().getString(SUBJECT_ID);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_task, container, false);
        x.view().inject(this,view);
        return view;
    }
    /**
     * page is 1-based and shared by both refresh directions; pageSize is the fixed entry count
     * asked for per request.
     */
    private int page=1;
    private int pageSize=10;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ShowView has to run before startRefresh so the adapter and refresh listener exist when
        // the first load begins.
        ShowView();
        refresh.startRefresh();
    }
    private void ShowView() {
        final SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView bottomView=new LoadingView(getContext());
        refresh.setBottomView(bottomView);
        ryr_task.setLayoutManager(new LinearLayoutManager(getContext()));
        ryr_task.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(getContext(), R.color.line_divider)));
        mTaskAdapter=new TaskAdapter(mTaskList,getContext());
        ryr_task.setAdapter(mTaskAdapter);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always asks for page 1 and, with isRefresh true, replaces the list.
                page=1;
                GetTaskList(true);
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more advances page before the request; the failure paths step it back so
                // the next attempt asks for the same page again.
                page++;
                GetTaskList(false);
            }
        });
        mTaskAdapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Copies the tapped entry's fields into extras for TaskDetailsActivity; getString
                // turns non-string values such as the images_arr array into their JSON text. A
                // missing key throws JSONException and the activity is not started.
                JSONObject mData=mTaskList.get(position);
                 Bundle mBundle=new Bundle();
                try {
                    mBundle.putString("HomeworkId",mData.getString("id"));
                    mBundle.putString("HomeworkTeacher",mData.getString("create_user_name"));
                    mBundle.putString("HomeworkSubject",mData.getString("course"));
                    mBundle.putString("HomeworkTime",mData.getString("send_time"));
                    mBundle.putString("HomeworkUrl",mData.getString("open_url"));
                    mBundle.putString("HomeworkPhotos",mData.getString("images_arr"));
                    startActivity(new Intent(getContext(),TaskDetailsActivity.class).putExtras(mBundle));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void GetTaskList(final boolean isRefresh){
        SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
        RequestParams mRequestParams= ServiceUrl.GetRequestParams(getContext(),BaseApplication.Parent_App_Url);
        mRequestParams.addQueryStringParameter("service","Information_Service.GetHomeWorkList");
        mRequestParams.addQueryStringParameter("student_number",mSharedPreferences.getString("_Student_Id",""));
        // When the subject equals the literal 全部, no subject_name filter is sent.
        if(!mSubjectId.equals("全部")){
            mRequestParams.addQueryStringParameter("subject_name",mSubjectId);
        }
        mRequestParams.addQueryStringParameter("page",String.valueOf(page));
        mRequestParams.addQueryStringParameter("page_size",String.valueOf(pageSize));
        // The signature is built from the parameters already added, so it has to stay the last
        // parameter and any new parameter belongs above this call.
        mRequestParams.addQueryStringParameter("signature",ServiceUrl.SortRequestParams(mRequestParams));
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG,result.toString());
                AnalysisData(result);
            }
            private void AnalysisData(JSONObject result){
                try {
                    // A ret other than 200 shows the server message, leaves the list as it was and
                    // gives a load-more's page back.
                    if(result.getInt("ret")!=200){
                        if(!isRefresh && page>1) page--;
                        Toast.makeText(getContext(),result.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                    else{
                        JSONObject mData=result.getJSONObject("data");
                        if(mData.getInt("code")==0){
                            JSONObject mTaskData=mData.getJSONObject("info").getJSONObject("homework_list");
                            JSONArray mItems=mTaskData.getJSONArray("items");
                            // The page comes back from the server and overwrites the local
                            // counter.
                            page=mTaskData.getInt("page");
                            // Load-more stays on while pages remain: page 2 of 3 enables it, page
                            // 3 of 3 disables it.
                            if(page<(mTaskData.getInt("page_count"))){
                                refresh.setEnableLoadmore(true);
                            }
                            else{
                                refresh.setEnableLoadmore(false);
                            }
                            // The list is cleared only after a successful response, so a failed
                            // refresh keeps the old entries on screen.
                            if(isRefresh){
                                mTaskList.clear();
                            }
                            for(int i=0;i<mItems.length();i++){
                                mTaskList.add(mItems.getJSONObject(i));
                            }
                            // The empty view depends on the whole list, not this page: an empty
                            // load-more page keeps it hidden when earlier entries exist.
                            if(mTaskList.size()==0){
                                lin_nodata.setVisibility(View.VISIBLE);
                            }
                            else{
                                lin_nodata.setVisibility(View.GONE);
                            }
                            mTaskAdapter.notifyDataSetChanged();
                        }
                        else{
                            // A non-zero code is handled like a bad ret: message shown, list
                            // untouched, a load-more's page given back.
                            if(!isRefresh && page>1) page--;
                            Toast.makeText(getContext(),mData.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Parsing stops at the first missing or mistyped key; anything already
                    // changed, such as page, stays as it was set.
                    Log.d(TAG,e.toString());
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Page steps back only when isOnCallback is false and page is above 1, so a failed
                // refresh keeps page at 1 while a failed load-more returns to the page before it.
                if (!isOnCallback && page > 1) page--;
                ex.printStackTrace();
            }
            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();

            }
            @Override
            public void onFinished() {
                // Both indicators are finished whatever the outcome, since this one callback
                // serves refresh and load-more alike.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }


}
