/*
 * Shows the students of one class in a list grouped by the first letter of each name, with a
 * letter sidebar that scrolls the list to a matching row. The class id and the title come from
 * intent extras written by GetIntent. onCreate calls ShowView first and GetStudentList second,
 * because the request needs the class id and the adapter that ShowView sets up. The server reply
 * is turned into EntryModel objects, each given a sidebar letter, then sorted with
 * PinyinComparator and shown. Tapping a row opens StudentEntryExitRecordActivity for that student.
 */
package com.renrinex.parent.check;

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
import com.renrinex.parent.check.adapter.StudentClassesEntryExitRecordSortAdapter;
import com.renrinex.parent.check.model.EntryModel;
import com.renrinex.parent.check.model.PinyinComparator;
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
 * 功能：学生出入校记录班级列表
 */
@ContentView(R.layout.activity_student_list)
public class StudentClassEntryExitRecordListActivity extends BaseActivity {
    private String TAG = StudentClassEntryExitRecordListActivity.class.getName();

    @ViewInject(R.id.ryr_student)
    private RecyclerView ryr_student;
    @ViewInject(R.id.sidebar_student)
    private SideBar sidebar_student;
    @ViewInject(R.id.tv_student_flag_dialog)
    private AppCompatTextView tv_student_flag_dialog;

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    private StudentClassesEntryExitRecordSortAdapter mAdapter;
    /**
     * Rows in display order. Only GetStudentList's success callback fills this list: it appends,
     * then re-sorts the whole list.
     */
    private ArrayList<EntryModel> mSortModelList = new ArrayList<>();
    private PinyinComparator mPinyinComparator = new PinyinComparator();
    /**
     * Class id read from the "ClassesId" extra, or empty when the extra is absent. It is sent as
     * class_id and copied onto every parsed EntryModel.
     */
    private String ClassesId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView must run before this call. It reads ClassesId and creates mAdapter, and
        // GetStudentList and its callback use both.
        ShowView();
        GetStudentList();
    }

    private void ShowView() {
        Bundle mBundle = getIntent().getExtras();
        ClassesId=mBundle.getString("ClassesId", "");
        tv_bar_title.setText(mBundle.getString("ClassesName", ""));

        sidebar_student.setTextView(tv_student_flag_dialog);
        Collections.sort(mSortModelList, mPinyinComparator);//初始化A-Z
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ryr_student.setLayoutManager(mLinearLayoutManager);
        ryr_student.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mAdapter = new StudentClassesEntryExitRecordSortAdapter(mSortModelList, this);
        ryr_student.setAdapter(mAdapter);

        sidebar_student.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // When the adapter reports -1 for the touched letter, no scroll is done and the
                // list stays where it is.
                if (position != -1) {
                    mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        mAdapter.setOnItemClickListener(new StudentClassesEntryExitRecordSortAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The clicked position indexes mSortModelList directly, so it must follow this
                // list's sorted order. An empty class id is passed. "出入记录" becomes the suffix that
                // the next page appends to the student name in its title.
                EntryModel mEntryModel = mSortModelList.get(position);
                StudentEntryExitRecordActivity.GetIntent(StudentClassEntryExitRecordListActivity.this, mEntryModel.getStudentId(), "", mEntryModel.getStudentName(), "出入记录");
            }
        });
    }

    @Event(value = R.id.bar_info_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * 功能：根据班级Id获取该班所有学生
     */
    private void GetStudentList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Teacher_ClassLeave.GetGoExitIndex");
        params.put("class_id", ClassesId);
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject mJsonObject = new JSONObject(object.toString());
                    // Every key read below is required. A missing key throws JSONException, which
                    // the catch only prints. Records parsed before the failure stay in
                    // mSortModelList, but the sort and the adapter refresh are skipped.
                    JSONObject infoJsonbject = mJsonObject.getJSONObject("info");
                    JSONArray classListJsonArray = infoJsonbject.getJSONArray("exit_list");
                    for (int i = 0; i < classListJsonArray.length(); i++) {
                        JSONObject mJSON = classListJsonArray.getJSONObject(i);
                        EntryModel mEntryModel = new EntryModel();
                        mEntryModel.setStudentId(mJSON.getString("student_id"));
                        mEntryModel.setStudentName(mJSON.getString("name"));
                        mEntryModel.setStudentClassId(ClassesId);
                        mEntryModel.setStudentClass(mJSON.getString("class_name"));
                        mEntryModel.setStudentAvatar(mJSON.getString("face_image"));
                        mEntryModel.setEntryType(mJSON.getString("study_way"));
                        mEntryModel.setEntryTime(mJSON.getString("setup_time"));
                        mEntryModel.setEntryState(mJSON.getString("exit_type_name"));
                        mEntryModel.setEntryCode(mJSON.getString("device_type"));
                        mEntryModel.setEntryWaring(mJSON.getString("is_warning"));
                        String pinyin = mJSON.getString("name_index");
                        // The first character of name_index, in upper case, is used as the sidebar
                        // letter. For example, "zhang" gives "Z". An empty name_index is grouped
                        // under "#".
                        String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
                        // 正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {
                            mEntryModel.setLetters(sortString.toUpperCase());
                        } else {
                            // Any other first character falls under "#". For example, a name_index
                            // of "1ab" gives "1", which fails the [A-Z] test.
                            mEntryModel.setLetters("#");
                        }
                        mSortModelList.add(mEntryModel);
                    }
                    // The list is sorted once, after every record has been added, and only then is
                    // the adapter told to redraw.
                    Collections.sort(mSortModelList, mPinyinComparator);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorMsg) {
                // The list is loaded only from onCreate, so after a failed request it stays empty
                // and only the server's message is shown.
                Toast.makeText(x.app(), errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 功能：跳转本页同时传递参数
     */
    public static void GetIntent(BaseActivity Activity, String ClassesId, String ClassesName, String click) {
        // Opened with startActivityForResult and request code 0. The ClassesId and ClassesName
        // extras written here are the ones ShowView reads.
        Intent intent = new Intent(Activity, StudentClassEntryExitRecordListActivity.class);
        intent.putExtra("ClassesId", ClassesId);
        intent.putExtra("ClassesName", ClassesName);
        intent.putExtra("ClickName", click);
        Activity.startActivityForResult(intent, 0);
    }
}
