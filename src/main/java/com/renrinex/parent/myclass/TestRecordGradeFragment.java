/*
 * Shows a class ranking list for one exam, optionally narrowed to one subject. newInstance stores
 * subject, exam and class ids as arguments, and onCreate reads them back. onCreateView inflates
 * the layout and injects its views. onViewCreated then builds the list in ShowView before starting
 * GetRankGradeList, because the response handler notifies the adapter that ShowView creates. The
 * response is flattened into GossipHolder rows tagged by number: 0 for the class average, 1 for
 * the list heading, 2 for each ranking entry, and 3 alone when the ranking is empty.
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

public class TestRecordGradeFragment extends BaseFragment {
    private String TAG = TestRecordGradeFragment.class.getName();
    /**
     * Argument keys shared by newInstance and onCreate. Renaming one side alone would make every
     * id read back as empty.
     */
    private static final String SUBJECT_ID = "subjectid";
    private static final String EXAM_ID = "examid";
    private static final String CLASSES_ID = "classesid";
    @ViewInject(R.id.ryr_gossip)
    private RecyclerView ryr_gossip;                       //controls
    private String mSubjectId;                            //科目ID
    private String mExamId;                               //考试ID
    private String mClassesId = "";                       //班级ID
    private TestRankGradeAdapter mTestRankGradeAdapter;    //适配器
    /**
     * Rows in display order, cleared and rebuilt on each successful response. The adapter was
     * given this list in ShowView.
     */
    private ArrayList<GossipHolder> mGossipList = new ArrayList<>(); //数据源

    /**
     * Arguments are used instead of constructor parameters so the ids survive when the system
     * recreates the fragment.
     */
    public static TestRecordGradeFragment newInstance(String mSubjectId, String mExamId, String mClassesId) {
        TestRecordGradeFragment mTestRecordFragment = new TestRecordGradeFragment();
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
        // When no arguments were set, the ids keep their field defaults: mClassesId is an empty
        // string and the other two are null.
        if (getArguments() != null) {
            mSubjectId = getArguments().getString(SUBJECT_ID, "");
            mExamId = getArguments().getString(EXAM_ID, "");
            mClassesId = getArguments().getString(CLASSES_ID, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_examination_gossip, container, false);
        // xUtils fills the @ViewInject field from this inflated view. ryr_gossip stays null until
        // this runs, so ShowView must come after it.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShowView();
        // No progress dialog is shown for this request, and onFinished is left empty.
        GetRankGradeList();
    }

    private void GetRankGradeList() {
        RequestParams params = ServiceUrl.GetRequestParams(getContext(), BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Teacher_Class.GetExamClassRanking");
        params.addQueryStringParameter("exam_id", mExamId);
        params.addQueryStringParameter("class_id", mClassesId);
        // An empty subject id means subject_id is left out of the request entirely, rather than
        // sent blank.
        if (!mSubjectId.equals(""))
            params.addQueryStringParameter("subject_id", mSubjectId);
        // The signature is computed after the optional subject_id is added, so that parameter is
        // included when the signature is built.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Success needs ret 200 and then data.code 0. Failures at either level toast
                    // the msg from that same level.
                    if (result.getInt("ret") == 200) {
                        JSONObject jsonData = result.getJSONObject("data");
                        if (jsonData.getInt("code") == 0) {
                            JSONObject jsonInfo = jsonData.getJSONObject("info");
                            // Clearing first keeps a repeated successful response from appending a
                            // second copy of every row.
                            mGossipList.clear();
                            //班级平均分
                            GossipHolder mClassAverageHolder = new GossipHolder();
                            // A type 0 row carries a title and content pair: a fixed label plus
                            // the class_average_score text from the server.
                            mClassAverageHolder.setGossipType(0);
                            JSONObject jsonType = new JSONObject();
                            jsonType.put("title", "班级平均分");
                            jsonType.put("content", jsonInfo.getString("class_average_score"));
                            mClassAverageHolder.setGossipJson(jsonType);
                            mGossipList.add(mClassAverageHolder);
                            //排行榜标题
                            GossipHolder mRankTitleHolder = new GossipHolder();
                            // A type 1 row holds only a title and comes before the ranking rows.
                            mRankTitleHolder.setGossipType(1);
                            JSONObject jsonRankTitle = new JSONObject();
                            jsonRankTitle.put("title", "年级排行榜");
                            mRankTitleHolder.setGossipJson(jsonRankTitle);
                            mGossipList.add(mRankTitleHolder);
                            //班级排行榜
                            JSONArray rankList = jsonInfo.getJSONArray("ranking_list");
                            for (int i = 0; i < rankList.length(); i++) {
                                GossipHolder mRankRowHolder = new GossipHolder();
                                mRankRowHolder.setGossipType(2);
                                JSONObject singleRankDataObject = rankList.getJSONObject(i);
                                //设置排行榜的等级
                                JSONObject mRankRowObject = new JSONObject();
                                // imgleft is the zero-based position in ranking_list, so the first
                                // entry gets 0 and the third gets 2.
                                mRankRowObject.put("imgleft", i);
                                mRankRowObject.put("tvleft", singleRankDataObject.getString("class_name"));
                                // tvright shows the server's rownum as a string, while imgright is
                                // always false for these rows.
                                mRankRowObject.put("tvright", singleRankDataObject.getString("rownum"));
                                mRankRowObject.put("imgright", false);
                                mRankRowHolder.setGossipJson(mRankRowObject);
                                mGossipList.add(mRankRowHolder);
                            }
                            // For example, an empty ranking_list gives three rows (types 0, 1, 3),
                            // and three entries give five rows (types 0, 1, 2, 2, 2).
                            if (rankList.length() == 0) {
                                GossipHolder mEmptyHolder = new GossipHolder();
                                mEmptyHolder.setGossipType(3);
                                mGossipList.add(mEmptyHolder);
                            }
                            //更新排行榜
                            mTestRankGradeAdapter.notifyDataSetChanged();
                        } else {
                            // getContext() is used for the toast, so the message shows only while
                            // the fragment is attached.
                            Toast.makeText(getContext(), jsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON errors are logged only, with no message to the user.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are printed only. The list keeps whatever rows it had.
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

    private void ShowView() {
        //排行榜
        ryr_gossip.setLayoutManager(new LinearLayoutManager(getContext()));
        // The decoration is built with the divider color resource.
        ryr_gossip.addItemDecoration(new SpacesItemDecoration(0, 1,
                ContextCompat.getColor(getContext(), R.color.line_divider)));
        // The adapter receives mGossipList, which the response handler later rebuilds before
        // notifying it.
        mTestRankGradeAdapter = new TestRankGradeAdapter(mGossipList, getContext());
        ryr_gossip.setAdapter(mTestRankGradeAdapter);
    }

}
