/*
 * Shows one evaluation category for a student as a radar chart, a grade, a title and a list of
 * evaluation records. The four filter values (student number, category id, school year, term)
 * travel from newInstance through the arguments bundle into fields in onCreate. After the views
 * are injected, onViewCreated sets up the chart and list first and then posts one request, so the
 * response handler always finds a ready adapter. The response fills two shared lists: one drives
 * the chart, and the other backs the record adapter and the "more" link.
 */
package com.renrinex.parent.quality;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.RadarChart;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.quality.view.RadarChartQuality;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 居家评价 子类 Fragment
 */
public class QualityBranchFragment extends BaseFragment {
    /**
     * Read only in getQualityInfo, where the stored user type picks the teacher or the parent
     * service.
     */
    private SharedPreferences mSharedPreferences;
    private static final String STUDENT_NUMBER = "studentnumber";
    private static final String CATEGOTY_ID = "categoryid";
    private static final String SCHOOL_YEAR = "schoolyear";
    private static final String TERM = "term";
    private String mStudentNumber, mCategotyId, mSchoolYear, mTerm;
    @ViewInject(R.id.mRadarChartBranch)
    private RadarChart mRadarChartBranch;
    /**
     * Each element is one radar axis from the response's spider_chart array, rebuilt on every
     * successful load.
     */
    private ArrayList<JSONObject> mRadarBranchList = new ArrayList<>();
    @ViewInject(R.id.tv_quality_grade) //评价等级
    private AppCompatTextView tv_quality_grade;
    @ViewInject(R.id.tv_quality_title) //评价主题
    private AppCompatTextView tv_quality_title;
    @ViewInject(R.id.ryr_quality) //评价记录
    private RecyclerView ryr_quality;
    /**
     * The adapter holds this same instance, so clearing and refilling it followed by
     * notifyDataSetChanged is how the list refreshes.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private QualityRecordListAdapter mAdapter;
    @ViewInject(R.id.lin_quality_more)
    private LinearLayout lin_quality_more;

    public QualityBranchFragment() {
        mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
    }

    /**
     * The keys written here must match the ones read back in onCreate; the values are later sent
     * as the request parameters and forwarded to the more-list screen.
     */
    public static QualityBranchFragment newInstance(String studentnumber, String categoryid, String year, String term) {
        QualityBranchFragment fragment = new QualityBranchFragment();
        Bundle args = new Bundle();
        args.putString(STUDENT_NUMBER, studentnumber);
        args.putString(CATEGOTY_ID, categoryid);
        args.putString(SCHOOL_YEAR, year);
        args.putString(TERM, term);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mStudentNumber = getArguments().getString(STUDENT_NUMBER);
            mCategotyId = getArguments().getString(CATEGOTY_ID);
            mSchoolYear = getArguments().getString(SCHOOL_YEAR);
            mTerm = getArguments().getString(TERM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quality_branch, container, false);
        // Injection has to run before ShowView, because the annotated view fields stay unset until
        // then.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the request so the adapter already exists when the success callback calls
        // notifyDataSetChanged.
        ShowView();
        getQualityInfo();
    }

    private void ShowView() {
        mRadarChartBranch.setNoDataText("暂无数据");
        ryr_quality.setLayoutManager(new LinearLayoutManager(getContext()));
        ryr_quality.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(getContext(), R.color.line_divider)));
        mAdapter = new QualityRecordListAdapter(mList, getContext());
        ryr_quality.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new QualityRecordListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    JSONObject jsonObject = mList.get(position);
                    String id = jsonObject.getString("id");
                    QualityDetailsActivity.goUI(getActivity(), id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取居家评价数据
    private void getQualityInfo() {
        String url;
        HashMap<String, String> params = new HashMap<>();
        // Only the exact value "teacher" selects the teacher service and URL; a missing key
        // defaults to "" and falls through to the parent branch.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            params.put("service", "Teacher_Evaluate.AnalyseIndex");
            url = BaseApplication.Teacher_App_Url;
        } else {
            params.put("service", "Parents_Evaluate.AnalyseIndex");
            url = BaseApplication.Parent_App_Url;
        }
        params.put("student_number", mStudentNumber);
        params.put("category_id", mCategotyId);
        params.put("school_year", mSchoolYear);
        params.put("term", mTerm);

        NetUtils.post(getContext(), url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    // Expects info.childCategory holding spider_chart, leave, title and records; a
                    // missing key jumps to the catch, and any steps already applied (such as the
                    // chart) stay on screen.
                    JSONObject childCategory = jsonObject.getJSONObject("info").getJSONObject("childCategory");

                    JSONArray spider_chart = childCategory.getJSONArray("spider_chart");
                    // Clearing before refilling keeps repeated loads from appending duplicate axes
                    // or records.
                    mRadarBranchList.clear();
                    for (int i = 0; i < spider_chart.length(); i++) {
                        mRadarBranchList.add(spider_chart.getJSONObject(i));
                    }
                    setRadarBranchChart();

                    tv_quality_grade.setText(childCategory.getString("leave"));
                    tv_quality_title.setText(childCategory.getString("title"));

                    JSONArray records = childCategory.getJSONArray("records");
                    mList.clear();
                    for (int i = 0; i < records.length(); i++) {
                        mList.add(records.getJSONObject(i));
                    }
                    // The link is shown only when at least three records came back, for example 3
                    // records shows it and 2 hides it.
                    if (mList.size()>=3){
                        lin_quality_more.setVisibility(View.VISIBLE);
                    }else {
                        lin_quality_more.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(String s) {
                // Uses the application context from x.app() rather than the fragment's context.
                Toast.makeText(x.app(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Event(value = R.id.lin_quality_more, type = View.OnClickListener.class)
    private void onClickMore(View view) {
        // Passes the same four filters this screen was created with.
        QualityMoreListActivity.goUI(getContext(), mStudentNumber, mCategotyId, mSchoolYear, mTerm);
    }

    private void setRadarBranchChart() {
        ArrayList<Long> enys = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> labels_score = new ArrayList<>();
        // All three reads happen before any add, so an entry missing a field is skipped as a whole
        // and the three lists stay index-aligned.
        for (int i = 0; i < mRadarBranchList.size(); i++) {
            try {
                // The same field is read twice: as a long for the plotted value and as text for
                // the label. A rate of 85.5 plots as 85 but is labelled "85.5".
                long rate = mRadarBranchList.get(i).getLong("now_score_rate");
                String rateText = mRadarBranchList.get(i).getString("now_score_rate");
                String title = mRadarBranchList.get(i).getString("title");
                enys.add(rate);
                labels.add(rateText);
                labels_score.add(title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RadarChartQuality radarChart = new RadarChartQuality(mRadarChartBranch, getContext());
        // The second color is the same blue as the first with an added alpha byte, which makes it
        // partly transparent.
        radarChart.showRadarChart(enys, labels, labels_score, Color.parseColor("#47a7ff"), Color.parseColor("#4547a7ff"));
    }
}
