/*
 * Shows one student's weekly timetable: a row of day tabs on top and a list of that day's lessons
 * below. onCreate builds the views and adapters in showUI, then requests the report data. On
 * success the days are stored in mTimetableWeekList, the tab row is refreshed, and the day flagged
 * as today is selected and loaded. Selecting a tab calls BtnTimetableFlag, which copies that day's
 * lessons into mTimetableList and refreshes the lesson list or shows an empty-state message. The
 * tab adapter and BtnTimetableFlag both read mTimetableWeekList, so it must be filled before
 * either uses it.
 */
package com.renrinex.parent.timetable;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.parent.tab.adapter.ParentAnalysisTimetableAdapter;
import com.renrinex.parent.utils.DisplayUtil;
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

@ContentView(R.layout.activity_timetable_week)
public class TimetableWeekActivity extends BaseActivity {
    @ViewInject(R.id.indicator_timetable)
    private FixedIndicatorView indicator_timetable;
    @ViewInject(R.id.ryr_parent_analysis_timetable)
    private RecyclerView ryr_parent_analysis_timetable;
    @ViewInject(R.id.lin_parent_analysis_no_data_timetable)
    private LinearLayout lin_parent_analysis_no_data_timetable;//默认显示对象
    @ViewInject(R.id.tv_parent_analysis_no_data_timetable)
    private AppCompatTextView tv_parent_analysis_no_data_timetable;//默认显示内容

    private  TimetableIndicatorPagerAdapter mTimetableIndicatorPagerAdapter;
    /**
     * One JSON object per day from the response; each holds weekDate, week, istoday and
     * coursesList.
     */
    private ArrayList<JSONObject> mTimetableWeekList =new ArrayList<JSONObject>();
    private ParentAnalysisTimetableAdapter mParentAnalysisTimetableAdapter;
    /**
     * Lessons of the selected day, refilled in place by BtnTimetableFlag; this same list instance
     * is handed to the lesson adapter in showUI.
     */
    private ArrayList<JSONObject> mTimetableList=new ArrayList<JSONObject>();
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;//标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showUI must run first, since the request callback refreshes the adapters it creates.
        showUI();
        GetStudentAnalysisInfo();
    }

    @Event(value = {R.id.btn_bar_back,
    },type = View.OnClickListener.class)
    private void onClickBack(View view){
        switch (view.getId()){
            case R.id.btn_bar_back://返回
                onBackPressed();
                break;
        }
    }
    private void showUI(){
        //标题
        tv_bar_title.setText("课程表");
        mTimetableIndicatorPagerAdapter = new TimetableIndicatorPagerAdapter();
        //赋予点击周开关处理
        indicator_timetable.setAdapter(mTimetableIndicatorPagerAdapter);
        // Selected tab text uses the black colour and the others the gray one; the scroll bar
        // under the tabs is transparent, so only the colour change marks the selection.
        indicator_timetable.setOnTransitionListener(new OnTransitionTextListener().setColor(ContextCompat.getColor(this, R.color.front_black), ContextCompat.getColor(this, R.color.front_gray)));
        indicator_timetable.setScrollBar(new ColorBar(this, ContextCompat.getColor(this, android.R.color.transparent), 1));
        indicator_timetable.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // select is the tab index, which matches the day index in mTimetableWeekList.
                BtnTimetableFlag(select);
            }
        });
        //课程表列表
        ryr_parent_analysis_timetable.addItemDecoration(new SpacesItemDecoration(0, 0,  ContextCompat.getColor(this, android.R.color.transparent)));
        ryr_parent_analysis_timetable.setLayoutManager(new LinearLayoutManager(this));
        //实例化课程表Item适配器
        mParentAnalysisTimetableAdapter = new ParentAnalysisTimetableAdapter(mTimetableList, this);
        //设置课程表Item适配器
        ryr_parent_analysis_timetable.setAdapter(mParentAnalysisTimetableAdapter);
    }
    /**
     * 网络请求学生分析信息
     */
    public void GetStudentAnalysisInfo(){
        // The student number comes from shared preferences under _Student_Id, falling back to an
        // empty string when absent.
        SharedPreferences    sp=BaseSharedPreferences.getSharedPreferences(this);
        // The progress dialog is shown before posting and cannot be dismissed by tapping outside;
        // onFinish closes it.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("service", "Parents_Report.IndexInfos");
        params.put("student_number", sp.getString("_Student_Id",""));

        NetUtils.post(this, BaseApplication.Parent_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                try{
                    JSONObject info=new JSONObject(o.toString()).getJSONObject("info");
                    // The result is unused, but a missing student object throws JSONException here
                    // and skips the rest of the parsing.
                    info.getJSONObject("student");
                    JSONObject courses=info.getJSONObject("courses");
                    JSONArray coursesList=courses.getJSONArray("items");
                    mTimetableWeekList.clear();
                    // Stays 0 unless an item has istoday equal to 1; if several do, the last one
                    // wins. For days with istoday 0, 1, 0 it ends as 1.
                    int isnow=0;
                    for (int i=0;i<coursesList.length();i++){
                        mTimetableWeekList.add(coursesList.getJSONObject(i));
                        if (coursesList.getJSONObject(i).getInt("istoday")==1){
                            isnow=i;
                        }
                    }
                    //刷新周指示器
                    mTimetableIndicatorPagerAdapter.notifyDataSetChanged();
                    //如果没有获取到显示列表
                    if (mTimetableWeekList.size()==0){
                        // An empty week shows the no-timetable message instead of selecting a tab,
                        // since BtnTimetableFlag indexes into the week list.
                        lin_parent_analysis_no_data_timetable.setVisibility(View.VISIBLE);
                        //默认显示内容设置
                        tv_parent_analysis_no_data_timetable.setText("还没有课表哦~");
                    }else {
                        lin_parent_analysis_no_data_timetable.setVisibility(View.GONE);
                        // Selects today's tab and loads its lessons directly, so the lesson list
                        // is filled as soon as the data arrives.
                        indicator_timetable.setCurrentItem(isnow,true);
                        BtnTimetableFlag(isnow);
                    }
                }catch (JSONException e){
                    // A parse failure is only printed; the tab row and lists are not refreshed
                    // after it.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String s) {
                // Shows the error message from the request as a short toast on the application
                // context.
                Toast.makeText(x.app(),s,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    private class TimetableIndicatorPagerAdapter extends Indicator.IndicatorAdapter {

        @Override
        public int getCount() {
            // One tab per stored day, so the tab row stays empty until the request succeeds.
            return mTimetableWeekList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(TimetableWeekActivity.this).inflate(R.layout.tab_parent_analysis_attendance_xml, parent, false);
            }
            // The inflated tab layout's root must be a TextView for this cast to hold.
            TextView textView = (TextView) convertView;
            DisplayUtil.dpToPx(TimetableWeekActivity.this, 5);
            textView.setPadding(0,0,0,0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(12f);
            try {
                // Each tab shows weekDate on one line and week beneath it; a missing key throws
                // and leaves the recycled view's text as it was.
                textView.setText(mTimetableWeekList.get(position).getString("weekDate")+"\n"+mTimetableWeekList.get(position).getString("week"));
            }catch (JSONException e){
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * 处理课程表
     */
    private void BtnTimetableFlag(int select){
        // select must be a valid index into mTimetableWeekList; the lesson list is cleared first
        // so lessons of different days never mix.
        mTimetableList.clear();
        JSONObject courses=mTimetableWeekList.get(select);
        try {
            JSONArray courseList=courses.getJSONArray("coursesList");
            for (int i=0;i<courseList.length();i++){
                mTimetableList.add(courseList.getJSONObject(i));
            }
            mParentAnalysisTimetableAdapter.notifyDataSetChanged();
            //如果没有获取到显示列表
            if (mTimetableList.size()==0){
                // A day with no lessons shows the rest-day message over the empty list.
                lin_parent_analysis_no_data_timetable.setVisibility(View.VISIBLE);
                //默认显示内容设置
                tv_parent_analysis_no_data_timetable.setText("今天是休息日哦~");
            }else {
                lin_parent_analysis_no_data_timetable.setVisibility(View.GONE);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * 前往课程表UI
     */
    public static void goUI(Activity myActivity){
        // Starts the screen with no extras; the student is read from shared preferences when it
        // loads.
        Intent intent=new Intent(myActivity, TimetableWeekActivity.class);
        myActivity.startActivity(intent);
    }

}
