/*
 * Shows the classes of one grade in a pull-to-refresh list and opens a detail screen for the
 * tapped class. onCreate sets up the views and then starts a refresh. The refresh listener calls
 * GetClassesList, which posts a signed request carrying the grade id from the launching intent.
 * AnalysisData copies the returned class objects into mClassesList, a list the adapter also holds.
 * Tapping a row reads that same list and passes the class name, id, the incoming Date extra and a
 * fixed type on to DevelopmentReadGradeDetailsActivity.
 */
package com.renrinex.parent.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.check.adapter.ClassesAdapter;
import com.renrinex.parent.student.development.DevelopmentReadGradeDetailsActivity;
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

@ContentView(R.layout.activity_classes)
public class ClassesActivity extends BaseActivity {

    private String TAG = ClassesActivity.class.getName();
    @ViewInject(R.id.ryr_classes)
    private RecyclerView ryr_classes ;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh ;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title ;

    /**
     * Shared by reference with mClassesAdapter. It is cleared and refilled in place, so the
     * adapter must be notified after every change.
     */
    private ArrayList<JSONObject> mClassesList = new ArrayList<JSONObject>() ;
    private ClassesAdapter mClassesAdapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener that loads the list is attached inside ShowView, so it has to be in place
        // before the refresh is started.
        ShowView() ;
        refresh.startRefresh() ;
    }

    @Event(value = R.id.ll_bar_back , type = View.OnClickListener.class) //参数可以依序传入控件的id
    private void onClickBack(View view){
        onBackPressed();
    }

    private void ShowView(){
        // getExtras() returns null when the activity is started without extras, so callers must
        // always pass a Bundle. The title falls back to an empty string when "Title" is missing.
        Bundle mBundle = getIntent().getExtras() ;
        tv_bar_title.setText(mBundle.getString("Title" , ""));

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        ryr_classes.setLayoutManager(manager);
        ryr_classes.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mClassesAdapter = new ClassesAdapter(mClassesList, this);
        ryr_classes.setAdapter(mClassesAdapter);

        // Only pull-down refresh is used, because one response carries the whole list. Load-more
        // is turned off, and onLoadMore does nothing beyond the default.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                GetClassesList() ;
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }
        });

        mClassesAdapter.setOnItemClickListener(new ClassesAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // position indexes mClassesList directly, which matches the adapter's rows because
                // both read the same list.
                JSONObject obj = mClassesList.get(position) ;
                Bundle mBundle  = new Bundle() ;
                try {
                    mBundle.putString("Title" , obj.getString("name"));
                    mBundle.putString("Id" , obj.getString("id"));
                    // Date is forwarded unchanged from this activity's own intent and is null if
                    // the caller supplied none.
                    mBundle.putString("Date" , getIntent().getStringExtra("Date"));
                    mBundle.putString("Type" , "class");
                    startActivity(new Intent(ClassesActivity.this , DevelopmentReadGradeDetailsActivity.class).putExtras(mBundle));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void GetClassesList(){
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        mRequestParams.addQueryStringParameter("service", "Teacher_Class.GetGradeClassList");
        mRequestParams.addQueryStringParameter("grade_id" , getIntent().getStringExtra("Id"));
        // The signature is added last, so SortRequestParams is given the params after service and
        // grade_id are already set.
        mRequestParams.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(mRequestParams));
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG , result.toString());
                AnalysisData(result);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace() ;
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }
            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel alike, so the refresh header
                // always stops even when the request fails.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * Checks two status levels: ret must be 200, then data.code must be 0, and otherwise the msg
     * at the failing level is shown as a toast. Rows are replaced only when grade_list has exactly
     * one entry; with zero or several grades the old rows stay. Example: grade_list
     * [{class_list:[a,b]}] makes mClassesList [a,b].
     */
    private void AnalysisData(JSONObject result){
        try {
            if (200 == result.getInt("ret")) {
                JSONObject objData = result.getJSONObject("data");
                if (0 == objData.getInt("code")) {
                    JSONObject objInfo = objData.getJSONObject("info");
                    JSONArray gradeList = objInfo.getJSONArray("grade_list");
                    if(1 == gradeList.length()){
                        JSONObject classObj = gradeList.getJSONObject(0) ;
                        JSONArray classList = classObj.getJSONArray("class_list") ;
                        // Clearing before the refill keeps a repeated refresh from appending
                        // duplicate rows.
                        mClassesList.clear();
                        for(int i = 0 ; i < classList.length() ; i++){
                            mClassesList.add(classList.getJSONObject(i)) ;
                        }
                        mClassesAdapter.notifyDataSetChanged();
                    }
                }else{
                    Toast.makeText(this, objData.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, result.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Log.d(TAG , e.toString());
            e.printStackTrace();
        }
    }
}
