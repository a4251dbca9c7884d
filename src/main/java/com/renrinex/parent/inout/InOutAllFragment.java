/*
 * Lists the students of one class for the all-records tab, grouped by the first letter of a name
 * index, and opens a student's record screen when a row is tapped. The class id arrives through
 * the fragment arguments that newInstance sets and onCreate reads. Once the view exists, ShowView
 * wires the RecyclerView, adapter and letter side bar to the shared mSortModelList. GetStudentList
 * then posts a request whose success callback fills that same list, sorts it with
 * mPinyinComparator and tells the adapter to refresh. Side bar jumps and row clicks both use
 * positions in that sorted list.
 */
package com.renrinex.parent.inout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.check.StudentEntryExitRecordActivity;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 全部
 */
public class InOutAllFragment extends BaseFragment {

    @ViewInject(R.id.ryr_student)
    private RecyclerView ryr_student;

    @ViewInject(R.id.sidebar_student)
    private SideBar sidebar_student;

    @ViewInject(R.id.tv_student_flag_dialog)
    private AppCompatTextView tv_student_flag_dialog;

    private StudentClassesEntryExitRecordSortAdapter mAdapter;

    /**
     * Backing list handed to the adapter; rows are appended here by the network callback, and item
     * clicks index into it.
     */
    private ArrayList<EntryModel> mSortModelList = new ArrayList<>();
    private PinyinComparator mPinyinComparator = new PinyinComparator();
    /**
     * Stays empty when the fragment was created without arguments, and it is then sent as the
     * class_id parameter.
     */
    private String ClassesId = "";
    private static final String CLASSES_ID = "classesid";

    /**
     * The class id goes into the arguments bundle rather than a field, so the framework hands it
     * back in onCreate after the fragment is recreated.
     */
    public static InOutAllFragment newInstance(String ClassesId) {
        InOutAllFragment fragment = new InOutAllFragment();
        Bundle args = new Bundle();
        args.putString(CLASSES_ID, ClassesId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ClassesId = getArguments().getString(CLASSES_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in_out_all, container, false);
        // Binds the @ViewInject fields to views in this inflated layout; ShowView relies on them
        // being set.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before the request starts, because the success callback calls
        // notifyDataSetChanged on it.
        ShowView();
        GetStudentList();
    }

    private void ShowView() {

        sidebar_student.setTextView(tv_student_flag_dialog);

        Collections.sort(mSortModelList, mPinyinComparator);
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ryr_student.setLayoutManager(mLinearLayoutManager);
        ryr_student.addItemDecoration(new SpacesItemDecoration(0, 1,
                ContextCompat.getColor(getContext(), R.color.line_divider)));
        mAdapter = new StudentClassesEntryExitRecordSortAdapter(mSortModelList, getContext());
        ryr_student.setAdapter(mAdapter);

        sidebar_student.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the touched letter to the first row of that section; -1 means
                // no row carries it, so the list does not move.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // An offset of 0 puts the section's first row at the top of the list.
                    mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        mAdapter.setOnItemClickListener(new StudentClassesEntryExitRecordSortAdapter.OnItemClickListener() {
            @Override
            public void onClick(int index) {

                // The index refers to the sorted list, so the row and the model it opens stay in
                // step.
                EntryModel model = mSortModelList.get(index);
                StudentEntryExitRecordActivity.GetIntent(getContext(), model.getStudentId(), "", model.getStudentName(), "出入记录");
            }
        });
    }


    private void GetStudentList() {

        HashMap<String, String> map = new HashMap<>();
        // Server method name and class id sent as form fields to the teacher endpoint.
        map.put("service", "Teacher_ClassLeave.GetGoExitIndex");
        map.put("class_id", ClassesId);

        NetUtils.post(getActivity(), BaseApplication.Teacher_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object json) {

                try {
                    // The reply is expected to hold an info object with an exit_list array. Any
                    // missing key or non-object element throws JSONException, which is caught
                    // below: rows added before it stay in the list, but the sort and refresh are
                    // skipped.
                    JSONObject jsonObject = new JSONObject(json.toString());
                    JSONArray studentArray = jsonObject.getJSONObject("info").getJSONArray("exit_list");
                    for (int i = 0; i < studentArray.length(); i++) {
                        JSONObject item = studentArray.getJSONObject(i);

                        EntryModel model = new EntryModel();
                        model.setStudentId(item.getString("student_id"));
                        model.setStudentName(item.getString("name"));
                        model.setStudentClassId(ClassesId);
                        model.setStudentClass(item.getString("class_name"));
                        model.setStudentAvatar(item.getString("face_image"));
                        model.setEntryType(item.getString("study_way"));
                        model.setEntryTime(item.getString("setup_time"));
                        model.setEntryState(item.getString("exit_type_name"));
                        model.setEntryCode(item.getString("device_type"));
                        model.setEntryWaring(item.getString("is_warning"));

                        // The section key is the first character of name_index, upper-cased:
                        // "wang" gives "W" and "2b" gives "#". An empty name_index is also taken to
                        // give "#".
                        String nameIndex = item.getString("name_index");
                        String pinyin = nameIndex.isEmpty() ? "#" : nameIndex.substring(0, 1).toUpperCase();
                        // Only a single letter A to Z keeps its own section; digits, symbols and
                        // other characters all fall into "#".
                        if (pinyin.matches("[A-Z]")) {
                            model.setLetters(pinyin.toUpperCase());
                        } else {
                            model.setLetters("#");
                        }

                        mSortModelList.add(model);
                    }

                    // Sorting after all rows are added keeps each letter's rows together, which
                    // the side bar lookup depends on.
                    Collections.sort(mSortModelList, mPinyinComparator);
                    mAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // The message is shown through the application context from x.app() rather than
                // through the fragment.
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
