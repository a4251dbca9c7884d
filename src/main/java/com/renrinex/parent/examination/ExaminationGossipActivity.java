/*
 * Shows a tabbed "gossip" report for one exam. ShowView reads the exam id and student number from
 * the launching intent and wires a ScrollIndicatorView to a ViewPager through GossipTitleAdapter.
 * GetGossipSubject then asks the server for the exam's subjects and parses them into
 * mSubjectTitleList, with a "全部" entry first, and notifies the adapter so that tabs and pages are
 * rebuilt. The adapter reads the same list for tab count, tab text and page creation, and hands
 * each subject id to an ExaminationGossipFragment that loads its own content. ShowView must run
 * before the request because the callback notifies the adapter it creates.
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

@ContentView(R.layout.activity_examination_gossip)
public class ExaminationGossipActivity extends BaseActivity {

    @ViewInject(R.id.indicator_gossip)
    private ScrollIndicatorView indicator_gossip;
    @ViewInject(R.id.viewPager_gossip)
    private ViewPager viewPager_gossip;
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
    private IndicatorViewPager indicatorViewPager;
    private GossipTitleAdapter mGossipTitleAdapter;
    private String TAG = ExaminationGossipActivity.class.getName();
    /**
     * Shared by the response parser, which appends to it, and by GossipTitleAdapter, which reads
     * it for count, tab labels and page arguments; the first element is the catch-all entry with
     * an empty subject id.
     */
    private ArrayList<SubjectTitle> mSubjectTitleList = new ArrayList<>();
    private String mExamId = "";
    private String mStudentNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: ShowView fills mExamId and mStudentNum used in the request and creates
        // mGossipTitleAdapter, which the response callback notifies.
        ShowView();
        GetGossipSubject();
    }

    private void GetGossipSubject() {
        // The progress dialog is opened here and closed only in onFinished, which xUtils calls
        // after success, error or cancellation alike.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params;
        // Teachers call the teacher service with the student number passed in the intent; any
        // other user type, including an unset one, calls the parent service with the student id
        // stored in preferences.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
            params.addQueryStringParameter("service", "Exam_IndexTeacher.GetGossipInfo");
            params.addQueryStringParameter("student_number", mStudentNum);
        } else {
            params = ServiceUrl.GetRequestParams(this, BaseApplication.Parent_App_Url);
            params.addQueryStringParameter("service", "Exam_Index.GetGossipInfo");
            params.addQueryStringParameter("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        // exam_id is added in both branches; the signature is computed only after every other
        // query parameter is in place and is itself appended last.
        params.addQueryStringParameter("exam_id", mExamId);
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
                ex.printStackTrace();
                Toast.makeText(ExaminationGossipActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }

            // A result counts only when the top-level ret is 200 and data.code is 0; in either
            // failure case the server's msg is shown as a toast, and a missing key anywhere throws
            // into the catch below.
            private void AnalysisData(JSONObject result) {
                try {
                    int ret = result.getInt("ret");
                    if (ret == 200) {
                        JSONObject dataJSON = result.getJSONObject("data");
                        int code = dataJSON.getInt("code");
                        if (code == 0) {
                            JSONObject infoJson = dataJSON.getJSONObject("info");
                            // org.json's get throws JSONException for an absent key instead of
                            // returning null, so a response without subject_list ends in the
                            // catch.
                            if (infoJson.get("subject_list") != null) {
                                JSONArray subjectListJson = infoJson.getJSONArray("subject_list");
                                // The empty subject id makes the first page's fragment leave
                                // subject_id out of its request. A response with two subjects
                                // gives three entries: 全部, then the two subjects in server order.
                                SubjectTitle titleAllSubject = new SubjectTitle();
                                titleAllSubject.setSubjectId("");
                                titleAllSubject.setSubjectName("全部");
                                // The list is never cleared; GetGossipSubject runs only from
                                // onCreate, so it is filled once per activity.
                                mSubjectTitleList.add(titleAllSubject);
                                for (int i = 0; i < subjectListJson.length(); i++) {
                                    JSONObject subjectJson = subjectListJson.getJSONObject(i);
                                    SubjectTitle title = new SubjectTitle();
                                    title.setSubjectId(subjectJson.getString("subject_id"));
                                    title.setSubjectName(subjectJson.getString("subject_name"));
                                    mSubjectTitleList.add(title);
                                }
                                // Because getItemPosition returns POSITION_NONE, this rebuilds
                                // every tab and page rather than only adding new ones.
                                mGossipTitleAdapter.notifyDataSetChanged();
                            }
                        } else {
                            String msg = dataJSON.getString("msg");
                            Toast.makeText(ExaminationGossipActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String msg = result.getString("msg");
                        Toast.makeText(ExaminationGossipActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A JSON error is only logged; subjects already appended stay in the list, but
                    // the adapter is not notified of them here.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    private void ShowView() {
        Bundle mBundle = getIntent().getExtras();
        mExamId = mBundle.getString("ExamId", "");
        mStudentNum = mBundle.getString("StudentNum", "");
        tv_bar_title.setText("八卦报告");
        indicator_gossip.setOnTransitionListener(new OnTransitionTextListener().setColor(ContextCompat.getColor(this, R.color.tab_checked),
                ContextCompat.getColor(this, R.color.front_black)).setSize(16, 16));
        indicator_gossip.setScrollBar(new ColorBar(this, ContextCompat.getColor(this, R.color.tab_checked), 4));
        // Keeps up to five pages on each side of the current one alive, so swiping between nearby
        // subjects does not rebuild their fragments and repeat their requests.
        viewPager_gossip.setOffscreenPageLimit(5);
        indicatorViewPager = new IndicatorViewPager(indicator_gossip, viewPager_gossip);
        mGossipTitleAdapter = new GossipTitleAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(mGossipTitleAdapter);
    }

    @Event(value = R.id.rel_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private class GossipTitleAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public GossipTitleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mSubjectTitleList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ExaminationGossipActivity.this).inflate(R.layout.tab_gossip_title, container, false);
            }
            TextView mTextView = (TextView) convertView;
            mTextView.setText(mSubjectTitleList.get(position).getSubjectName());
            // Tab width is the measured text width scaled by 1.2 plus 20 dp of padding; for text
            // 40 px wide and 20 dp converting to 40 px, the tab is 48 + 40 = 88 px.
            mTextView.setWidth((int) (1.2f * getTextWidth(mTextView)) + DisplayUtil.dpToPx(ExaminationGossipActivity.this, 20));
            return mTextView;
        }

        @Override
        public BaseFragment getFragmentForPage(int position) {
            // Each page is a new fragment; the all-subjects page gets the empty id, and every page
            // gets the intent's exam id and student number.
            return ExaminationGossipFragment.newInstance(mSubjectTitleList.get(position).getSubjectId(), mExamId, mStudentNum);
        }

        @Override
        public int getItemPosition(Object object) {
            // 返回 POSITION_NONE，notifyDataSetChanged 时所有页面都会重新创建
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * Measures the whole current text with the TextView's own paint; left plus width gives the
         * right edge of the drawn glyphs, so any leading inset is counted too. A null view gives
         * 0.
         */
        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            int width = bounds.left + bounds.width();
            return width;
        }
    }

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
