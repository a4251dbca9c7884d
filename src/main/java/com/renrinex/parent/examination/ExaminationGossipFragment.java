/*
 * Loads and lists one subject's gossip report for an exam inside the activity's pager. newInstance
 * packs the subject id, exam id and student number into the fragment's arguments, and onCreate
 * unpacks them. onViewCreated binds the list view, attaches the adapter and posts the request. The
 * response is flattened into mGossipList as GossipHolder rows of fixed types in a fixed order, and
 * the adapter is notified to redraw. An empty subject id, as given to the all-subjects page, sends
 * the request without subject_id.
 */
package com.renrinex.parent.examination;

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
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.examination.adapter.ExaminationGossipAdapter;
import com.renrinex.parent.examination.holder.GossipHolder;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ExaminationGossipFragment extends BaseFragment {
    private static final String SUBJECT_ID = "subjectid";
    private static final String EXAM_ID = "examid";
    private static final String STUDENT_NUM = "studentnum";
    @ViewInject(R.id.ryr_gossip)
    private RecyclerView ryr_gossip;

    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());

    private String mSubjectId;
    private String mExamId;
    private String mStudentNum = "";
    private String TAG = ExaminationGossipFragment.class.getName();
    private ExaminationGossipAdapter mExaminationGossipAdapter;
    private ArrayList<GossipHolder> mGossipList = new ArrayList<>();

    /**
     * Values go through the arguments bundle rather than fields set here because Android restores
     * arguments when it recreates a fragment through its no-argument constructor.
     */
    public static ExaminationGossipFragment newInstance(String subjectId, String examId, String studentNum) {
        ExaminationGossipFragment fragment = new ExaminationGossipFragment();
        Bundle args = new Bundle();
        args.putString(SUBJECT_ID, subjectId);
        args.putString(EXAM_ID, examId);
        args.putString(STUDENT_NUM, studentNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Absent keys default to empty strings; GetGossipList compares mSubjectId with "" to
            // decide whether to send subject_id.
            mSubjectId = getArguments().getString(SUBJECT_ID, "");
            mExamId = getArguments().getString(EXAM_ID, "");
            mStudentNum = getArguments().getString(STUDENT_NUM, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_examination_gossip, container, false);
        // Binds the @ViewInject fields to this inflated view; ryr_gossip is null until then, so
        // ShowView must run after it.
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ShowView creates mExaminationGossipAdapter before the request is sent, since the
        // response handler notifies it.
        ShowView();
        GetGossipList();
    }

    private void GetGossipList() {
        RequestParams params;
        // Same user-type split as the activity's subject request: the teacher service takes the
        // student number from the arguments, and the parent service takes the stored student id.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            params = ServiceUrl.GetRequestParams(getContext(), BaseApplication.Teacher_App_Url);
            params.addQueryStringParameter("service", "Exam_IndexTeacher.GetGossipInfo");
            params.addQueryStringParameter("student_number", mStudentNum);
        } else {
            params = ServiceUrl.GetRequestParams(getContext(), BaseApplication.Parent_App_Url);
            params.addQueryStringParameter("service", "Exam_Index.GetGossipInfo");
            params.addQueryStringParameter("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        params.addQueryStringParameter("exam_id", mExamId);
        // Only a real subject filters the request; the all-subjects tab passes an empty id and
        // sends no subject_id parameter.
        if (!mSubjectId.equals("")) {
            params.addQueryStringParameter("subject_id", mSubjectId);
        }
        // 生成签名
        String signature = ServiceUrl.SortRequestParams(params);
        params.addQueryStringParameter("signature", signature);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only printed, with no toast, and the list keeps whatever rows it
                // already had.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
            }

            // Builds rows in a fixed order: type 0 with the remarks as its title, two type 1 rows
            // with the grade and class top scores, one type 2 row and one type 3 row, then one
            // type 4 row per improve_ranking entry, or a single type 5 row when that array is
            // empty. Three improve_ranking entries give 8 rows; none gives 6.
            private void AnalysisData(JSONObject result) {
                try {
                    int ret = result.getInt("ret");
                    if (ret == 200) {
                        JSONObject dataJSON = result.getJSONObject("data");
                        int code = dataJSON.getInt("code");
                        if (code == 0) {
                            JSONObject infoJSON = dataJSON.getJSONObject("info");
                            // Clearing first means a repeated request, as when onViewCreated runs
                            // again for a rebuilt view, replaces the rows instead of appending a
                            // second copy.
                            mGossipList.clear();
                            GossipHolder remarksHolder = new GossipHolder();
                            remarksHolder.setGossipType(0);
                            JSONObject remarksJson = new JSONObject();
                            // getString throws if a key is missing. Rows added before the failure
                            // stay in mGossipList, and the catch below notifies the adapter.
                            remarksJson.put("title", infoJSON.getString("remarks"));
                            remarksHolder.setGossipJson(remarksJson);
                            mGossipList.add(remarksHolder);

                            GossipHolder gradeHolder = new GossipHolder();
                            gradeHolder.setGossipType(1);
                            JSONObject gradeJson = new JSONObject();
                            gradeJson.put("title", "年级最高分");
                            gradeJson.put("content", infoJSON.getString("grade_ranking_score"));
                            gradeHolder.setGossipJson(gradeJson);
                            mGossipList.add(gradeHolder);

                            GossipHolder classHolder = new GossipHolder();
                            classHolder.setGossipType(1);
                            JSONObject classJson = new JSONObject();
                            classJson.put("title", "班级最高分");
                            classJson.put("content", infoJSON.getString("class_ranking_score"));
                            classHolder.setGossipJson(classJson);
                            mGossipList.add(classHolder);

                            // The type 2 and type 3 rows carry no JSON, only their type.
                            GossipHolder rankTitleList = new GossipHolder();
                            rankTitleList.setGossipType(2);
                            mGossipList.add(rankTitleList);

                            GossipHolder improveTitleList = new GossipHolder();
                            improveTitleList.setGossipType(3);
                            mGossipList.add(improveTitleList);

                            JSONArray improveList = infoJSON.getJSONArray("improve_ranking");
                            for (int i = 0; i < improveList.length(); i++) {
                                GossipHolder improveHolder = new GossipHolder();
                                improveHolder.setGossipType(4);
                                improveHolder.setGossipJson(improveList.getJSONObject(i));
                                mGossipList.add(improveHolder);
                            }
                            if (improveList.length() == 0) {
                                GossipHolder notImproveHolder = new GossipHolder();
                                notImproveHolder.setGossipType(5);
                                mGossipList.add(notImproveHolder);
                            }
                            // The adapter is notified once, after every row is built, so the list
                            // redraws in one pass.
                            mExaminationGossipAdapter.notifyDataSetChanged();
                        } else {
                            String msg = dataJSON.getString("msg");
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String msg = result.getString("msg");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                    mExaminationGossipAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The adapter is given mGossipList itself, which AnalysisData refills in place before
     * notifying it.
     */
    private void ShowView() {
        ryr_gossip.setLayoutManager(new LinearLayoutManager(getContext()));
        ryr_gossip.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(getContext(), R.color.line_divider)));
        mExaminationGossipAdapter = new ExaminationGossipAdapter(mGossipList, getContext());
        ryr_gossip.setAdapter(mExaminationGossipAdapter);
    }
}
