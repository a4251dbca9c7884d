/*
 * An activity that shows an exam's ranking analysis as one tab per subject, using a scroll
 * indicator tied to a ViewPager. onCreate reads the exam id and student number from the intent,
 * sets up the indicator and the pager adapter with no tabs, and then posts a request for the
 * exam's subject list. A successful reply fills mSubjectTitleList, which the adapter reads for its
 * tab count, its tab labels and its pages. The request goes to the teacher or parent endpoint
 * according to the stored user type. Each page is an ExaminationAnalysisRankFragment built from
 * one subject id.
 */
package com.renrinex.parent.examination;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.utils.DisplayUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_examination_analysis_rank)
public class ExaminationAnalysisRankActivity extends BaseActivity {
    private String TAG = ExaminationAnalysisRankActivity.class.getName();
    /**
     * GetExamSubject reads the stored user type and, for non-teachers, the stored student id from
     * these preferences.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    @ViewInject(R.id.indicator_rank)
    private ScrollIndicatorView indicator_rank;
    @ViewInject(R.id.viewPager_rank)
    private ViewPager viewPager_rank;
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    private IndicatorViewPager indicatorViewPager;
    private RankTitleAdapter mRankTitleAdapter;

    /**
     * The backing list for both the tabs and the pages; it stays empty until the subject reply is
     * parsed, so the pager starts with no pages.
     */
    private ArrayList<SubjectTitle> mSubjectTitleList = new ArrayList<>();

    private String mExamId = "";
    private String mStudentNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView must run first because the reply handler calls notifyDataSetChanged on the
        // adapter that ShowView creates.
        ShowView();
        GetExamSubject();
    }

    private void ShowView() {
        Bundle mBundle = getIntent().getExtras();
        // Both extras fall back to empty strings when their key is absent.
        mExamId = mBundle.getString("ExamId", "");
        mStudentNum = mBundle.getString("StudentNum", "");

        tv_bar_title.setText("排名分析报告");
        // The selected and unselected colours differ but both sizes are 16, so only the colour
        // changes when a tab is selected.
        indicator_rank.setOnTransitionListener(new OnTransitionTextListener().
                setColor(ContextCompat.getColor(this, R.color.tab_checked), ContextCompat.getColor(this, R.color.front_black)).
                setSize(16, 16));
        indicator_rank.setScrollBar(new ColorBar(this, ContextCompat.getColor(this, R.color.tab_checked), 4));

        // ViewPager keeps up to five pages on each side of the current one alive, so nearby
        // subject fragments are not rebuilt during swipes.
        viewPager_rank.setOffscreenPageLimit(5);
        indicatorViewPager = new IndicatorViewPager(indicator_rank, viewPager_rank);
        mRankTitleAdapter = new RankTitleAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(mRankTitleAdapter);
    }

    @Event(value = {R.id.btn_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void GetExamSubject() {
        // The progress dialog is inherited; onFinished dismisses it after success, error or cancel
        // alike.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params;

        // Teachers send the student number from the intent to the teacher endpoint; any other user
        // type sends the stored _Student_Id to the parent endpoint, while mStudentNum is still
        // passed on to the fragments.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
            params.addQueryStringParameter("service", "Exam_IndexTeacher.GetRankingInfo");
            params.addQueryStringParameter("student_number", mStudentNum);
        } else {
            params = ServiceUrl.GetRequestParams(this, BaseApplication.Parent_App_Url);
            params.addQueryStringParameter("service", "Exam_Index.GetRankingInfo");
            params.addQueryStringParameter("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        params.addQueryStringParameter("exam_id", mExamId);

        // The signature is built from the parameters already added and is appended last.
        String signature = ServiceUrl.SortRequestParams(params);
        params.addQueryStringParameter("signature", signature);

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, jsonObject.toString());
                AnalysisData(jsonObject);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    private void AnalysisData(JSONObject jsonObject) {
        try {
            // Success needs ret 200 and then data.code 0; otherwise the msg from the level that
            // failed is shown as a toast.
            int ret = jsonObject.getInt("ret");
            if (ret == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                int code = data.getInt("code");
                if (code == 0) {
                    JSONObject info = data.getJSONObject("info");
                    JSONArray subject_list = info.getJSONArray("subject_list");

                    // A leading tab with an empty subject id always sits at index 0, before the
                    // returned subjects.
                    SubjectTitle subjectTitle0 = new SubjectTitle();
                    subjectTitle0.setSubjectId("");
                    subjectTitle0.setSubjectName("全部");
                    // Entries are appended without clearing the list; onCreate makes the request
                    // only once.
                    mSubjectTitleList.add(subjectTitle0);
                    for (int i = 0; i < subject_list.length(); i++) {
                        JSONObject subjectObject = subject_list.getJSONObject(i);
                        SubjectTitle subjectTitle = new SubjectTitle();
                        subjectTitle.setSubjectId(subjectObject.getString("subject_id"));
                        subjectTitle.setSubjectName(subjectObject.getString("subject_name"));
                        mSubjectTitleList.add(subjectTitle);
                    }
                    // A JSONException inside the loop skips this call, leaving entries already
                    // added to the list but not shown.
                    mRankTitleAdapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, data.getString("msg"), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }
    }

    private class RankTitleAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public RankTitleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The tab and page count follows the shared list, so it is 0 until the reply has been
            // parsed.
            return mSubjectTitleList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // The cast below requires the root of tab_gossip_title to be a TextView.
                convertView = LayoutInflater.from(ExaminationAnalysisRankActivity.this).inflate(R.layout.tab_gossip_title, container, false);
            }

            TextView tv_item_title = (TextView) convertView;
            tv_item_title.setText(mSubjectTitleList.get(position).getSubjectName());
            // The width is 1.2 times the measured text width plus DisplayUtil.dpToPx(this, 20);
            // text that measures 50 px, with dpToPx returning 40, gives 60 + 40 = 100.
            tv_item_title.setWidth((int) (1.2f * getTextWidth(tv_item_title)) + DisplayUtil.dpToPx(ExaminationAnalysisRankActivity.this, 20));
            return convertView;
        }

        @Override
        public BaseFragment getFragmentForPage(int position) {
            // A fresh fragment is built for each page from its subject id (empty for the first
            // tab), the exam id and the student number from the intent.
            return ExaminationAnalysisRankFragment.newInstance(mSubjectTitleList.get(position).getSubjectId(), mExamId, mStudentNum);
        }

        /**
         * Measures the rendered text with the view's own Paint and returns 0 for a null view.
         */
        private int getTextWidth(TextView textView) {
            if (textView == null)
                return 0;
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // left + width is the right edge of the bounds, so any offset of the glyphs from the
            // origin is counted too.
            int width = bounds.left + bounds.width();
            return width;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged,
            // so it destroys and rebuilds the pages from the updated subject list.
            return PagerAdapter.POSITION_NONE;
        }
    }


    /**
     * One tab's subject id and display name; the leading tab uses an empty id.
     */
    private class SubjectTitle {
        private String SubjectId;
        private String SubjectName;

        public String getSubjectId() {
            return SubjectId;
        }

        public void setSubjectId(String subjectId) {
            SubjectId = subjectId;
        }

        public String getSubjectName() {
            return SubjectName;
        }

        public void setSubjectName(String subjectName) {
            SubjectName = subjectName;
        }
    }
}
