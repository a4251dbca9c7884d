/*
 * Shows one class's students as an alphabetically sectioned, checkable list and returns the
 * checked students to the caller. onCreate runs ShowView first, which reads the class id and title
 * from the Intent extras and wires the adapter, sidebar and row clicks, and then GetStudentList,
 * which sends that class id to the server. The server reply fills mSortModelList, which is shared
 * by the adapter, the row click handler, the select-all button and the OK button. isAllCheck runs
 * after every check change and keeps the right-hand label in step. On OK, the ids and names of
 * checked students go back as two parallel lists with RESULT_OK.
 */
package com.renrinex.parent.student;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.student.adapter.StudentSortAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.view.sidebar.PinyinComparator;
import com.renrinex.parent.view.sidebar.PinyinUtils;
import com.renrinex.parent.view.sidebar.SideBar;
import com.renrinex.parent.view.sidebar.SortModel;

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
 * 学生列表
 */
@ContentView(R.layout.activity_student_list)
public class StudentListActivity extends BaseActivity {
    private String TAG = StudentListActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;

    @ViewInject(R.id.ryr_student)
    private RecyclerView ryr_student;

    @ViewInject(R.id.sidebar_student)
    private SideBar sidebar_student;

    @ViewInject(R.id.tv_student_flag_dialog)
    private AppCompatTextView tv_student_flag_dialog;

    @ViewInject(R.id.tv_student_ok)
    private AppCompatTextView tv_student_ok;

    private StudentSortAdapter mStudentSortAdapter;

    /**
     * Backing list handed to the adapter; row positions index straight into it, so it must stay in
     * the same order the adapter shows.
     */
    private ArrayList<SortModel> mSortModelList = new ArrayList<>();

    private PinyinComparator mPinyinComparator = new PinyinComparator();

    /**
     * Empty until ShowView copies the "ClassesId" extra; GetStudentList sends it as class_id, so
     * ShowView must run first.
     */
    private String ClassesId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        GetStudentList();
    }

    /**
     * 显示视图
     */
    private void ShowView() {
        tv_bar_right.setText("全选");
        tv_student_ok.setVisibility(View.VISIBLE);
        // getExtras() returns null when the launching Intent carries no extras, so callers must
        // always supply ClassesId and ClassesName.
        Bundle bundle = getIntent().getExtras();
        ClassesId = bundle.getString("ClassesId", "");
        tv_bar_title.setText(bundle.getString("ClassesName", ""));
        // 设置右侧SideBar选中字母的提示框
        sidebar_student.setTextView(tv_student_flag_dialog);
        // 根据a-z进行排序
        Collections.sort(mSortModelList, mPinyinComparator);
        // 列表显示
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ryr_student.setLayoutManager(mLinearLayoutManager);
        ryr_student.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mStudentSortAdapter = new StudentSortAdapter(mSortModelList);
        ryr_student.setAdapter(mStudentSortAdapter);
        // Touching a sidebar letter jumps the list to the first student filed under that letter.
        sidebar_student.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mStudentSortAdapter.getPositionForSection(s.charAt(0));
                // -1 means no student falls under the touched letter, so the list stays where it
                // is.
                if (position != -1) {
                    // An offset of 0 puts the matching row at the top edge, rather than only
                    // scrolling until it becomes visible.
                    mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        mStudentSortAdapter.setOnItemClickListener(new StudentSortAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The position indexes mSortModelList directly; this works because the adapter was
                // built on this same list.
                SortModel mSortModel = mSortModelList.get(position);
                mSortModel.setCheck(!mSortModel.isCheck());
                // Redraws every row, then isAllCheck updates the select-all label for the new
                // state.
                mStudentSortAdapter.notifyDataSetChanged();
                isAllCheck();
            }
        });
    }

    /**
     * 返回事件
     */
    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * 全选事件
     */
    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickRight(View view) {
        // The label is the only record of the select-all state; isAllCheck rewrites it after every
        // change, so "全选" means not every student is checked yet.
        if (tv_bar_right.getText().toString().equals("全选")) {
            setAllCheck(true);
        } else {
            setAllCheck(false);
        }
    }

    /**
     * 确定事件
     */
    @Event(value = R.id.tv_student_ok, type = View.OnClickListener.class)
    private void onClickOk(View view) {
        // The two lists are filled in step, so index i in each refers to the same student.
        ArrayList<String> StudentIdList = new ArrayList<>();
        ArrayList<String> StudentNameList = new ArrayList<>();
        for (int i = 0; i < mSortModelList.size(); i++) {
            SortModel mSortModel = mSortModelList.get(i);
            if (mSortModel.isCheck()) {
                // id and name come from the raw server JSON kept on the model, not from the
                // model's name field.
                JSONObject mJSONObject = mSortModel.getJsonInfo();
                try {
                    StudentIdList.add(mJSONObject.getString("id"));
                    StudentNameList.add(mJSONObject.getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent = new Intent();
        // ArrayList binds to the Serializable overload of putExtra, so the receiver reads these
        // with getSerializableExtra.
        intent.putExtra("StudentIdList", StudentIdList);
        intent.putExtra("StudentNameList", StudentNameList);
        // RESULT_OK is returned even when nothing is checked; the caller then gets two empty
        // lists.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 设置全选或不选
     */
    private void setAllCheck(boolean isCheck) {
        for (int i = 0; i < mSortModelList.size(); i++) {
            SortModel mSortModel = mSortModelList.get(i);
            mSortModel.setCheck(isCheck);
        }
        mStudentSortAdapter.notifyDataSetChanged();
        isAllCheck();
    }

    /**
     * 验证当前是否是全选或不选
     */
    private void isAllCheck() {
        // Counts checked students to decide which label the select-all button shows.
        int icount = 0;
        for (int i = 0; i < mSortModelList.size(); i++) {
            SortModel mSortModel = mSortModelList.get(i);
            if (mSortModel.isCheck()) {
                icount += 1;
            }
        }
        // The icount != 0 test keeps an empty list on "全选": with 0 students, 0 == 0 alone would
        // show "取消全选". With 3 students and 3 checked, the label becomes "取消全选"; with 2 of 3
        // checked, it stays "全选".
        if (icount == mSortModelList.size() && icount != 0) {
            tv_bar_right.setText("取消全选");
        } else {
            tv_bar_right.setText("全选");
        }
    }

    /**
     * 获取班级的学生列表
     */
    private void GetStudentList() {
        HashMap<String, String> ParamsMap = new HashMap<>();
        // The service value names the server method; the class id picks whose students come back.
        ParamsMap.put("service", "Teacher_Class.GetClassStudentList");
        ParamsMap.put("class_id", ClassesId);
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, ParamsMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object s) {
                try {
                    JSONObject jsonObject = new JSONObject(s.toString());
                    // Expects {"info":{"student_list":[...]}}; a missing key or malformed element
                    // throws JSONException, which is only printed, and notifyDataSetChanged is
                    // then skipped.
                    JSONArray jsonArray = jsonObject.getJSONObject("info").getJSONArray("student_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject mJsonObject = jsonArray.getJSONObject(i);
                        SortModel mSortModel = new SortModel();
                        mSortModel.setJsonInfo(mJsonObject);
                        mSortModel.setName(mJsonObject.getString("name"));
                        // 汉字转换成拼音
                        String pinyin = PinyinUtils.getPingYin(mSortModel.getName());
                        // Only the first pinyin character is kept and upper-cased; it becomes the
                        // section letter.
                        String sortString = pinyin.substring(0, 1).toUpperCase();
                        // 正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {
                            // 获取首字母大写
                            mSortModel.setLetters(sortString.toUpperCase());
                        } else {
                            mSortModel.setLetters("#");
                        }
                        mSortModelList.add(mSortModel);
                        // Re-sorting after each add keeps the list in PinyinComparator order, so
                        // each sidebar letter maps to one contiguous run of rows.
                        Collections.sort(mSortModelList, mPinyinComparator);
                    }
                    // One refresh after the whole array is parsed shows all rows at once.
                    mStudentSortAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                // The application context lets the toast be shown whatever state this activity is
                // in; the error text is shown as given.
                Toast.makeText(x.app(), s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
