/*
 * Lists a student's reward and evaluation records, filtered by school year and term, with
 * pull-to-refresh and load-more. GetList chooses the teacher or parent endpoint depending on
 * whether a teacher id is stored, then posts through NetUtils. The first successful response also
 * fills mOptionList with the available terms, which the title-bar picker offers. Picking a term
 * sets mSchoolYear and mTerm and restarts the refresh, reloading from page 1. The page counter is
 * shared between the refresh listener and the callbacks.
 */
package com.renrinex.parent.evaluate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.evaluate.adapter.EvaluateListAdapter;
import com.renrinex.parent.evaluate.model.EvaluateYearOptionModel;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_evaluate_list)
public class EvaluateListActivity extends BaseActivity {

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_evaluate)
    private RecyclerView ryr_evaluate;
    private EvaluateListAdapter mAdapter;
    /**
     * Backing list shared with EvaluateListAdapter. After each first page loads, it holds a null
     * at index 0 ahead of the data rows.
     */
    private ArrayList<JSONObject> mList=new ArrayList<>();
    private int page=1;
    private int pageSize=10;
    private SharedPreferences mSharedPreferences= BaseSharedPreferences.getSharedPreferences(this);
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;
    @ViewInject(R.id.img_bar_center)
    private AppCompatImageView img_bar_center;
    /**
     * Filled once, from the terms array of the first successful response, and then reused by the
     * picker.
     */
    private ArrayList<EvaluateYearOptionModel> mOptionList=new ArrayList<>();
    /**
     * Both filters stay empty until a term is picked, so the first request sends empty school_year
     * and term.
     */
    private String mSchoolYear="";
    private String mTerm="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();

        refresh.startRefresh();
    }

    private void showUI(){
        SinaRefreshView header = new SinaRefreshView(this);
        header.setArrowResource(R.mipmap.arrow);
        header.setTextColor(0xff745D5C);
        refresh.setHeaderView(header);
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_evaluate.setLayoutManager(new LinearLayoutManager(this));
        ryr_evaluate.addItemDecoration(new SpacesItemDecoration(0,0,ContextCompat.getColor(this,R.color.line_divider)));
        mAdapter=new EvaluateListAdapter(mList,this);
        ryr_evaluate.setAdapter(mAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page=1;
                GetList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page+=1;
                GetList();
            }
        });
    }

    private void GetList(){
        String mUrl="";
        HashMap<String,String> map=new HashMap<>();
        // Any non-empty stored teacher id selects the teacher service. Otherwise the parent
        // service is used.
        if (!mSharedPreferences.getString("_Teacher_Id","").equals("")){
            mUrl= BaseApplication.Teacher_App_Url;
            map.put("service","Teacher_Class.GetClassRewardList");
        }else {
            mUrl= BaseApplication.Parent_App_Url;
            map.put("service","Parents_Report.GetRewardList");
        }

        map.put("school_year",mSchoolYear);
        map.put("term",mTerm);
        // The student number comes from the "StudentId" extra that goUI puts on the intent.
        map.put("student_number",getIntent().getStringExtra("StudentId"));
        map.put("page",String.valueOf(page));
        map.put("page_size",String.valueOf(pageSize));

        NetUtils.post(this, mUrl, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject data=new JSONObject(result.toString()).getJSONObject("info");
                    JSONArray items=data.getJSONArray("items");
                    JSONArray terms=data.getJSONArray("terms");
                    // The server's page number decides whether load-more is offered. For example,
                    // page 1 with page_count 1 disables it.
                    page=data.getInt("page");
                    if (page<data.getInt("page_count")){
                        refresh.setEnableLoadmore(true);
                    }else {
                        refresh.setEnableLoadmore(false);
                    }
                    // Runs only while the option list is empty, so later pages and refreshes do
                    // not add duplicate terms.
                    if (mOptionList.size()==0){
                        for (int i=0;i<terms.length();i++){
                            JSONObject item=terms.getJSONObject(i);
                            // The title is set to the entry marked current only before the user
                            // has picked a term. After that, the picker sets the title.
                            if (mSchoolYear.equals("")&&mTerm.equals("")){
                                if (item.getInt("current")==1){
                                    tv_bar_title.setText(item.getString("school_year")+item.getString("term"));
                                    img_bar_center.setImageResource(R.mipmap.icon_down_black);
                                }
                            }


                            EvaluateYearOptionModel itemData=new EvaluateYearOptionModel();
                            itemData.setSchoolYear(item.getString("school_year"));
                            itemData.setTerm(item.getString("term"));

                            mOptionList.add(itemData);
                        }
                    }
                    // Uses the page reported by the server. A refresh clears the list only after
                    // new data has arrived.
                    if (page==1){
                        mList.clear();
                    }
                    for (int i=0;i<items.length();i++){
                        mList.add(items.getJSONObject(i));
                    }

                    // Checked before the null placeholder is inserted, so an empty result still
                    // shows the no-data view.
                    if (mList.size()==0){
                        lin_no_data.setVisibility(View.VISIBLE);
                    }else {
                        lin_no_data.setVisibility(View.GONE);
                    }

                    // The null placeholder is added only to a non-empty first page. Later pages
                    // append after it, so the list is always one longer than the data rows.
                    if (mList.size()!=0&&page==1){
                        mList.add(0,null);
                    }

                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(x.app(),error,Toast.LENGTH_SHORT).show();
                // Steps back only from a load-more. A refresh stays at page 1.
                if (page>1){
                    page-=1;
                }
            }

            @Override
            public void onFinish() {
                // Both animations are stopped whichever gesture started the request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    @Event(value = {R.id.backBtn},type = View.OnClickListener.class)
    private void onClickBack(View view){
        onBackPressed();
    }
    @Event(value = {R.id.ryt_bar_center},type = View.OnClickListener.class)
    private void onClickTitle(View view){
        ShowYearPickerView();
    }

    /**
     * Offers the terms collected in mOptionList. The picker lists nothing until a response has
     * filled mOptionList.
     */
    private void ShowYearPickerView() {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tv_bar_title.setText(mOptionList.get(options1).getPickerViewText());
                mSchoolYear=mOptionList.get(options1).getSchoolYear();
                mTerm=mOptionList.get(options1).getTerm();
                // Triggers onRefresh, which resets page to 1 and reloads with the newly chosen
                // year and term.
                refresh.startRefresh();
            }
        }).setTitleText("选择学年")
                .setDividerColor(ContextCompat.getColor(this,R.color.line_divider))//设置分割线的颜色
                .setTextColorCenter(ContextCompat.getColor(this,R.color.front_black))//设置选中项的颜色
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(mOptionList);
        pvOptions.show();
    }

    /**
     * Puts the student id under "StudentId", the key GetList reads for student_number.
     */
    public static void goUI(Context context,String mStudentId){
        Intent mIntent=new Intent(context,EvaluateListActivity.class);
        mIntent.putExtra("StudentId",mStudentId);
        context.startActivity(mIntent);
    }
}
