/*
 * Lists leave records for a teacher account, grouped under initial letters and optionally narrowed
 * to one class. onCreate sets up the views, fetches the grade-and-class tree once for the picker,
 * and starts a refresh whose listener calls GetLeaveList. Each response replaces mLeaveList with
 * LeaveModel rows, gives each row a letter from name_index, sorts the rows with PinyinComparator
 * and redraws; the side bar scrolls to the first row of a touched letter. Picking a class sets
 * ClassesId and refreshes, and clearing the filter empties ClassesId and refreshes again, so every
 * request sends the current ClassesId as class_id. Load-more is turned off, so the list is one
 * unpaged result.
 */
package com.renrinex.parent.leave;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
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
import com.renrinex.parent.leave.adapter.LeaveRecordAdapter;
import com.renrinex.parent.leave.model.ClassesBean;
import com.renrinex.parent.leave.model.LeaveModel;
import com.renrinex.parent.leave.model.PinyinComparator;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.view.sidebar.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Reuses the leave list layout; ShowView makes its class filter bar and letter side bar visible.
 */
@ContentView(R.layout.activity_leave_list)
public class LeaveRecordListActivity extends BaseActivity {
    private String TAG = LeaveRecordListActivity.class.getName();
    @ViewInject(R.id.ryr_leave)
    private RecyclerView ryr_leave;
    @ViewInject(R.id.sidebar_leave)
    private SideBar sidebar_leave;
    @ViewInject(R.id.tv_leave_flag_dialog)
    private AppCompatTextView tv_leave_flag_dialog;
    @ViewInject(R.id.lin_leave_class_search)
    private LinearLayout lin_leave_class_search;
    @ViewInject(R.id.tv_leave_class_search)
    private AppCompatTextView tv_leave_class_search;
    @ViewInject(R.id.tv_leave_class_search_clear)
    private AppCompatTextView tv_leave_class_search_clear;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    private LeaveRecordAdapter mLeaveAdapter;
    /**
     * Handed to LeaveRecordAdapter once and changed in place. It is re-sorted with
     * PinyinComparator after every load, so tap positions refer to the order shown.
     */
    private ArrayList<LeaveModel> mLeaveList = new ArrayList<>();
    //按中文的拼音进行排序
    private PinyinComparator mPinyinComparator = new PinyinComparator();

    /**
     * Grades for the picker's first column; mOptionList2 holds that grade's classes at the same
     * index. Both lists are filled in the same loop iteration of GetClassList, so their indices
     * stay aligned.
     */
    private ArrayList<ClassesBean> mOptionList1 = new ArrayList<>();
    private ArrayList<ArrayList<ClassesBean>> mOptionList2 = new ArrayList<>();
    /**
     * The class filter, sent as class_id. Empty means no class is picked, which SetClearBtn shows
     * by hiding the clear button.
     */
    private String ClassesId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Both requests start here, but the class list is fetched only this once, while the leave
        // list reloads on every refresh.
        GetClassList();
        refresh.startRefresh();
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.lin_leave_class_search, type = View.OnClickListener.class)
    private void onClickSearch(View view) {
        ShowClassesPickerView();
    }

    @Event(value = R.id.tv_leave_class_search_clear, type = View.OnClickListener.class)
    private void onClickSearchClear(View view) {
        // Reset before startRefresh, so the request it triggers goes out with an empty class_id.
        ClassesId = "";
        SetClearBtn();
        refresh.startRefresh();
    }

    private void SetClearBtn() {
        if (ClassesId.equals("")) {
            // INVISIBLE keeps the button's space in the bar, and the label goes back to its
            // default text. When a class is picked, the picker sets the label before this method
            // runs.
            tv_leave_class_search_clear.setVisibility(View.INVISIBLE);
            tv_leave_class_search.setText("按班级筛选");
        } else {
            tv_leave_class_search_clear.setVisibility(View.VISIBLE);
        }
    }

    private void ShowView() {
        tv_bar_title.setText("请假记录");
        lin_leave_class_search.setVisibility(View.VISIBLE);
        sidebar_leave.setVisibility(View.VISIBLE);

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView bottomView = new LoadingView(this);
        refresh.setBottomView(bottomView);

        sidebar_leave.setTextView(tv_leave_flag_dialog);
        Collections.sort(mLeaveList, mPinyinComparator);
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        ryr_leave.setLayoutManager(mLinearLayoutManager);
        ryr_leave.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mLeaveAdapter = new LeaveRecordAdapter(mLeaveList, this);
        ryr_leave.setAdapter(mLeaveAdapter);
        // With load-more off, and onLoadMore doing nothing beyond the base call, every load comes
        // through onRefresh with isRefresh true.
        refresh.setEnableLoadmore(false);
        sidebar_leave.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mLeaveAdapter.getPositionForSection(s.charAt(0));
                // -1 means no row has that letter, so the list stays where it is.
                if (position != -1) {
                    mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                GetLeaveList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }
        });

        mLeaveAdapter.setOnItemClickListener(new LeaveRecordAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                LeaveModel mModel = mLeaveList.get(position);
                // Opens the detail screen for the tapped row's leave id; position indexes the
                // sorted list, which is the order the adapter shows.
                LeaveDetailActivity.GetIntent(LeaveRecordListActivity.this, mModel.getLeaveId(), 0);
            }
        });
    }

    private void GetLeaveList(final boolean isRefresh) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "Teacher_ClassLeave.GetLeaveAllIndex");
        // When no class is picked this is an empty string, so the request carries class_id with no
        // value.
        hashMap.put("class_id", ClassesId);
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, hashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject mObject = new JSONObject(response.toString());
                    JSONObject info = mObject.getJSONObject("info");
                    JSONObject leave_list = info.getJSONObject("leave_list");
                    JSONArray items = leave_list.getJSONArray("items");

                    // A refresh returns to the top and empties the list before the new rows are
                    // appended, so the result replaces the old one.
                    if(isRefresh) {
                        ryr_leave.scrollToPosition(0);
                        mLeaveList.clear();
                    }
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject item = items.getJSONObject(j);
                        LeaveModel mModel = new LeaveModel();
                        mModel.setLeaveId(item.getString("id"));
                        mModel.setLeaveType(item.getString("leave_type"));
                        mModel.setLeaveReason(item.getString("leave_reason"));
                        mModel.setStudentName(item.getString("student_name"));
                        mModel.setStudentClass(item.getString("class_name"));
                        mModel.setStudentAvatar(item.getString("avatar"));
                        mModel.setLeaveTime(item.getString("create_time"));

                        // The letter is the upper-cased first character of name_index when that
                        // character is A to Z: "li" gives "L", while "" or "3x" give "#". Every
                        // row whose index starts otherwise shares "#".
                        String nameIndex = item.getString("name_index");
                        String pinyin = nameIndex.isEmpty() ? "" : nameIndex.substring(0, 1)
                                .toUpperCase();
                        if (pinyin.matches("[A-Z]")){
                            mModel.setLetters(pinyin.toUpperCase());
                        } else {
                            mModel.setLetters("#");
                        }
                        mLeaveList.add(mModel);
                    }

                    // The empty-state view follows the list size after this response: an empty
                    // filtered result shows it, and any rows hide it.
                    if (mLeaveList.size() == 0){
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }
                    // Sorting after appending puts the rows in PinyinComparator order before the
                    // adapter is told to redraw.
                    Collections.sort(mLeaveList, mPinyinComparator);
                    mLeaveAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                // Stops both indicators and redraws from whatever mLeaveList holds once the
                // response has been handled.
                mLeaveAdapter.notifyDataSetChanged();
            }
        });
    }

    private void GetClassList() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "Teacher_Class.GetGradeClassList");
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, hashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject mObject = new JSONObject(response.toString());
                    JSONObject info = mObject.getJSONObject("info");
                    JSONArray grade_list = info.getJSONArray("grade_list");
                    for (int i = 0; i < grade_list.length(); i++) {
                        JSONObject grade = grade_list.getJSONObject(i);
                        ClassesBean pBean = new ClassesBean();
                        pBean.setClassesId(grade.getString("id"));
                        pBean.setClassesName(grade.getString("name"));
                        // Each grade's classes become one inner list, added to mOptionList2 in the
                        // same iteration that adds the grade to mOptionList1.
                        JSONArray class_list = grade.getJSONArray("class_list");
                        ArrayList<ClassesBean> cList = new ArrayList<>();
                        for (int j = 0; j < class_list.length(); j++) {
                            JSONObject cla = class_list.getJSONObject(j);
                            ClassesBean cBean = new ClassesBean();
                            cBean.setClassesId(cla.getString("id"));
                            cBean.setClassesName(cla.getString("name"));
                            cList.add(cBean);
                        }
                        mOptionList2.add(cList);
                        mOptionList1.add(pBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    //条件选择器
    private void ShowClassesPickerView() {
        OptionsPickerView pvOptions1 = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Skips a selection whose class index falls outside the chosen grade's class list,
                // as with a grade that has no classes, and leaves the filter and label unchanged.
                if (option2 < 0 || option2 >= mOptionList2.get(options1).size()) {
                    return;
                }
                ClassesId = mOptionList2.get(options1).get(option2).getClassesId();
                // The label is the grade's picker text followed directly by the class's, with
                // nothing between.
                tv_leave_class_search.setText(mOptionList1.get(options1).getPickerViewText() + mOptionList2.get(options1).get(option2).getPickerViewText());
                SetClearBtn();
                refresh.startRefresh();
            }
        })
                .setTitleText("班级选择")
                .setDividerColor(ContextCompat.getColor(x.app(), R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(x.app(), R.color.front_black))
                .setContentTextSize(20)
                .build();
        // Sets two linked columns: choosing a grade in the first shows mOptionList2 at that index
        // in the second. options3 is not read.
        pvOptions1.setPicker(mOptionList1, mOptionList2);//二级选择器
        pvOptions1.show();
    }
}
