/*
 * Shows a student's moral-education evaluation records as a paged list with pull-to-refresh and
 * load-more. ShowView sets up the refresh layout, list and adapter. onCreate then starts a
 * refresh, which resets page to 1 and calls GetEducationList. GetEducationList signs and posts the
 * request. Its callback appends or replaces rows in mEducationList, which the adapter shares by
 * reference, so notifyDataSetChanged is enough to redraw. The page counter is shared between the
 * refresh listener and the request callbacks, which keep it in step with the server.
 */
package com.renrinex.parent.education;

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
import com.renrinex.parent.education.adapter.EducationAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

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

@ContentView(R.layout.activity_education_list)
public class EducationListActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_education)
    private RecyclerView ryr_education;
    /**
     * Built over mEducationList itself, so every change made to that list here is what the adapter
     * shows.
     */
    private EducationAdapter mEducationAdapter;

    private String TAG=EducationListActivity.class.getName();
    private ArrayList<JSONObject> mEducationList=new ArrayList<>();
    /**
     * The 1-based page that was last requested. The refresh listener changes it before each
     * request, and the callbacks correct it afterwards.
     */
    private int page=1;
    private int pageSize=10;
    /**
     * Empty means the parent's own child, read from shared preferences. Non-empty means a student
     * number passed in by the caller, which is sent to the teacher endpoint.
     */
    private String mStudentNum="";
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Runs the onRefresh handler set up in ShowView, which performs the first load. ShowView
        // must therefore run first.
        refresh.startRefresh();
    }

    @Event(value = {R.id.backBtn}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void ShowView(){
        // Falls back to "" when the intent has no extras at all, which picks the parent path in
        // GetEducationList.
        mStudentNum=getIntent().getExtras()!=null?getIntent().getExtras().getString("StudentNum"):"";
        tv_bar_title.setText("德育评价");
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView mBottomView=new LoadingView(this);
        refresh.setBottomView(mBottomView);
        ryr_education.setLayoutManager(new LinearLayoutManager(this));
        ryr_education.addItemDecoration(new SpacesItemDecoration(0, 20, ContextCompat.getColor(this,R.color.line_divider)));
        mEducationAdapter=new EducationAdapter(mEducationList,this);
        ryr_education.setAdapter(mEducationAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page=1;
                GetEducationList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request. onError and onCancelled step it back if
                // the load fails, so a retry asks for the same page.
                page+=1;
                GetEducationList(false);
            }
        });
    }

    /**
     * isRefresh true replaces the list with the returned page. False appends the page to the rows
     * already shown.
     */
    public void GetEducationList(final boolean isRefresh){
        SharedPreferences mSharedPreferences= BaseSharedPreferences.getSharedPreferences(this);
        RequestParams mRequestParams;
        if (mStudentNum.equals("")){
            mRequestParams= ServiceUrl.GetRequestParams(this, BaseApplication.Parent_App_Url);
            mRequestParams.addQueryStringParameter("service","Parents_Report.GetRewardList");
            mRequestParams.addQueryStringParameter("student_number",mSharedPreferences.getString("_Student_Id",""));
        }else {
            mRequestParams= ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
            mRequestParams.addQueryStringParameter("service","Teacher_Class.GetClassRewardList");
            mRequestParams.addQueryStringParameter("student_number",mStudentNum);
        }
        mRequestParams.addQueryStringParameter("page",String.valueOf(page));
        mRequestParams.addQueryStringParameter("page_size",String.valueOf(pageSize));
        // Added last, after every other query parameter, because ServiceUrl.SortRequestParams is
        // given the request as built so far.
        mRequestParams.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(mRequestParams));
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG,result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result){
                try {
                    // Two levels of status: ret must be 200, and then data.code must be 0. Each
                    // failure shows its own msg.
                    if (result.getInt("ret")!=200){
                        Toast.makeText(EducationListActivity.this,result.getString("msg"),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject mData=result.getJSONObject("data");
                    if (mData.getInt("code")==0){
                        JSONObject information=mData.getJSONObject("info");
                        JSONArray items=information.getJSONArray("items");
                        // Takes the server's page number, so the next load-more continues from
                        // what was actually returned. Example: page 2 of page_count 3 keeps
                        // load-more on; page 3 of 3 turns it off.
                        page=information.getInt("page");
                        if (page<information.getInt("page_count")){
                            refresh.setEnableLoadmore(true);
                        }else {
                            refresh.setEnableLoadmore(false);
                        }
                        // A refresh clears the old rows only once new data has arrived, so a
                        // failed refresh leaves the previous list on screen.
                        if (isRefresh){
                            mEducationList.clear();
                        }
                        for (int i=0;i<items.length();i++){
                            mEducationList.add(items.getJSONObject(i));
                        }

                        // Checks the whole accumulated list, so the empty view appears only when
                        // no rows exist at all.
                        if (mEducationList.size()==0){
                            lin_nodata.setVisibility(View.VISIBLE);
                        }else {
                            lin_nodata.setVisibility(View.GONE);
                        }
                        mEducationAdapter.notifyDataSetChanged();

                    }else {
                        Toast.makeText(EducationListActivity.this,mData.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d(TAG,e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // A failed load-more returns page to the last page that loaded. Nothing is undone
                // when isOnCallback is true.
                if (!isRefresh && !isOnCallback){
                    page-=1;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
                // Cancelling a load-more always steps the page back. A refresh needs no undo
                // because it always starts from 1.
                if (!isRefresh){
                    page-=1;
                }
            }

            @Override
            public void onFinished() {
                // Both animations are stopped whichever one started the request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }
}
