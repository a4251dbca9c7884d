/*
 * Shows an exam's score summary and student ranking for one class, optionally narrowed to one
 * subject. newInstance stores subject, exam and class ids as arguments, and onCreate reads them
 * back with empty-string defaults. onViewCreated calls ShowView, which clears mScoreList and
 * attaches the adapter, then GetRankScoreList. That method posts a signed request and appends
 * GossipHolder rows tagged by number. The rows are: 0 for non-empty remarks if present, 1 for each
 * of three summary figures, 2 for the heading, 3 per ranking entry, and 4 alone when the ranking
 * is empty. The adapter is then notified.
 */
package com.renrinex.parent.myclass;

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
import com.renrinex.parent.base.ServiceUrl;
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

public class TestRecordScoreFragment extends BaseFragment {
    private String TAG = TestRecordScoreFragment.class.getName();
    /**
     * Argument keys shared by newInstance and onCreate. A key renamed on one side only would read
     * back as an empty string.
     */
    private static final String SUBJECT_ID = "subjectid";
    private static final String EXAM_ID = "examid";
    private static final String CLASSES_ID = "classesid";
    @ViewInject(R.id.ryr_gossip)
    private RecyclerView ryr_gossip;                      //controls
    /**
     * All three ids default to an empty string, so they are never null even without arguments.
     */
    private String mSubjectId = "";                      //科目ID
    private String mExamId = "";                        //考试ID
    private String mClassesId = "";                     //班级ID
    private TestRankScoreAdapter mTestRankScoreAdapter; //适配器
    /**
     * Rows in display order. This list is cleared in ShowView, not in the response handler.
     */
    private ArrayList<GossipHolder> mScoreList = new ArrayList<>();    //数据源

    //通过科目、考试、班级ID 构建实例
    public static TestRecordScoreFragment newInstance(String mSubjectId, String mExamId, String mClassesId) {
        TestRecordScoreFragment mTestRecordFragment = new TestRecordScoreFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(SUBJECT_ID, mSubjectId);
        mBundle.putString(EXAM_ID, mExamId);
        mBundle.putString(CLASSES_ID, mClassesId);
        mTestRecordFragment.setArguments(mBundle);
        return mTestRecordFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSubjectId = getArguments().getString(SUBJECT_ID, "");
            mExamId = getArguments().getString(EXAM_ID, "");
            mClassesId = getArguments().getString(CLASSES_ID, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_examination_gossip, container, false);
        // xUtils fills ryr_gossip from this inflated view. It must run before ShowView touches the
        // RecyclerView.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ShowView runs first so the list is cleared and the adapter exists before the response
        // handler appends rows and notifies it.
        ShowView();
        GetRankScoreList();
    }

    private void GetRankScoreList() {
        RequestParams params = ServiceUrl.GetRequestParams(getContext(), BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Teacher_Class.GetExamStudentRanking");
        params.addQueryStringParameter("exam_id", mExamId);
        params.addQueryStringParameter("class_id", mClassesId);
        // An empty subject id means subject_id is omitted from the request rather than sent blank.
        if (!mSubjectId.equals(""))
            params.addQueryStringParameter("subject_id", mSubjectId);
        // The signature is computed after the optional subject_id, so that parameter is included
        // when the signature is built.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Success needs ret 200 and then data.code 0. Other values toast the msg found
                    // at that level.
                    if (result.getInt("ret") == 200) {
                        JSONObject jsonData = result.getJSONObject("data");
                        if (jsonData.getInt("code") == 0) {
                            JSONObject jsonInfo = jsonData.getJSONObject("info");
                            //评语
                            if (jsonInfo.has("remarks") && !jsonInfo.getString("remarks").equals("")) {
                                GossipHolder mRemarksHolder = new GossipHolder();
                                mRemarksHolder.setGossipType(0);
                                JSONObject jsonType0 = new JSONObject();
                                // The remarks text goes into title, and this row has no content
                                // key.
                                jsonType0.put("title", jsonInfo.getString("remarks"));
                                mRemarksHolder.setGossipJson(jsonType0);
                                mScoreList.add(mRemarksHolder);
                            }
                            //班级平均分
                            GossipHolder mClassAverageHolder = new GossipHolder();
                            // The three type 1 rows share one shape, a fixed label as title and a
                            // server score as content. They appear in the order class average,
                            // class highest, grade highest.
                            mClassAverageHolder.setGossipType(1);
                            JSONObject jsonType1 = new JSONObject();
                            jsonType1.put("title", "班级平均分");
                            jsonType1.put("content", jsonInfo.getString("class_average_score"));
                            mClassAverageHolder.setGossipJson(jsonType1);
                            mScoreList.add(mClassAverageHolder);
                            //班级最高分
                            GossipHolder mClassRankHolder = new GossipHolder();
                            mClassRankHolder.setGossipType(1);
                            JSONObject jsonType2 = new JSONObject();
                            jsonType2.put("title", "班级最高分");
                            // class_ranking_score and grade_ranking_score must both be present. A
                            // missing one throws after earlier rows were appended, and the adapter
                            // is then not notified.
                            jsonType2.put("content", jsonInfo.getString("class_ranking_score"));
                            mClassRankHolder.setGossipJson(jsonType2);
                            mScoreList.add(mClassRankHolder);
                            //年级最高分
                            GossipHolder mGradeRankHolder = new GossipHolder();
                            mGradeRankHolder.setGossipType(1);
                            JSONObject jsonType3 = new JSONObject();
                            jsonType3.put("title", "年级最高分");
                            jsonType3.put("content", jsonInfo.getString("grade_ranking_score"));
                            mGradeRankHolder.setGossipJson(jsonType3);
                            mScoreList.add(mGradeRankHolder);
                            //排行榜标题
                            GossipHolder mRankTitleHolder = new GossipHolder();
                            // The type 2 heading holds only a title.
                            mRankTitleHolder.setGossipType(2);
                            JSONObject jsonRankTitle = new JSONObject();
                            jsonRankTitle.put("title", "分数排行榜");
                            mRankTitleHolder.setGossipJson(jsonRankTitle);
                            mScoreList.add(mRankTitleHolder);
                            //班级排行榜
                            JSONArray rankList = jsonInfo.getJSONArray("ranking_list");
                            for (int i = 0; i < rankList.length(); i++) {
                                GossipHolder mRankRowHolder = new GossipHolder();
                                mRankRowHolder.setGossipType(3);
                                // Unlike the summary rows, each ranking entry is handed to the
                                // adapter as the server's own JSON object, so the fields it reads
                                // come straight from the response.
                                mRankRowHolder.setGossipJson(rankList.getJSONObject(i));
                                mScoreList.add(mRankRowHolder);
                            }
                            // For example, remarks present and two entries give seven rows (0, 1,
                            // 1, 1, 2, 3, 3). No remarks and an empty ranking give five rows (1,
                            // 1, 1, 2, 4).
                            if (rankList.length() == 0) {
                                GossipHolder mEmptyHolder = new GossipHolder();
                                mEmptyHolder.setGossipType(4);
                                mScoreList.add(mEmptyHolder);
                            }
                            //更新排行榜
                            mTestRankScoreAdapter.notifyDataSetChanged();
                        } else {
                            // getContext() is used for the toast, so the message appears only
                            // while the fragment is attached.
                            Toast.makeText(getContext(), jsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON errors are only logged, with no message to the user.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are printed only, and no message is shown.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    //显示View
    private void ShowView() {
        //排行榜
        ryr_gossip.setLayoutManager(new LinearLayoutManager(getContext()));
        // The decoration is built with the divider color resource.
        ryr_gossip.addItemDecoration(new SpacesItemDecoration(0, 1,
                ContextCompat.getColor(getContext(), R.color.line_divider)));
        // The response handler appends without clearing. This clear is what keeps rows from an
        // earlier view out of the list when the view is created again.
        mScoreList.clear();
        // The adapter receives mScoreList, which the response handler fills before calling
        // notifyDataSetChanged.
        mTestRankScoreAdapter = new TestRankScoreAdapter(mScoreList, getContext());
        ryr_gossip.setAdapter(mTestRankScoreAdapter);
    }

}
