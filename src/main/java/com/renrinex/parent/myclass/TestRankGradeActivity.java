/*
 * Shows a tabbed class and grade ranking for one exam, with one tab and page per subject. onCreate
 * reads ExamId and ClassesId, wires the indicator to the pager, then posts
 * Teacher_Class.GetExamClassRanking. The reply sets the title to the exam name and fills
 * mSubjectTitleList with a "全部" entry followed by each subject. RankTitleAdapter reads that list
 * for its tab count, labels and pages, and each page is a TestRecordGradeFragment built from the
 * subject id, exam and class. The inherited dialog is shown for the length of the request.
 */
package com.renrinex.parent.myclass;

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
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.utils.DisplayUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_test_rank_grade)
public class TestRankGradeActivity extends BaseActivity {
    private String TAG = TestRankGradeActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.indicator_rank)
    private ScrollIndicatorView indicator_rank;
    @ViewInject(R.id.viewPager_rank)
    private ViewPager viewPager_rank;
    private IndicatorViewPager indicatorViewPager;
    private RankTitleAdapter mRankTitleAdapter;

    /**
     * Backing data for RankTitleAdapter. Once loaded, index 0 is the "全部" entry with an empty
     * subject id. Until the request succeeds the list stays empty, so no tabs are shown.
     */
    private ArrayList<SubjectTitle> mSubjectTitleList = new ArrayList<>();
    private String mExamId = "";
    private String mClassesId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        //开始联网请求数据
        GetExamSubject();
    }

    //显示界面
    private void ShowView() {
        Bundle mBundle = getIntent().getExtras();
        // getExtras returns null if the starter passed no extras; the empty-string defaults only
        // cover missing keys.
        mExamId = mBundle.getString("ExamId","");
        mClassesId = mBundle.getString("ClassesId","");
        tv_bar_title.setText("班级年级排名");
        // Selected tabs use tab_checked and the others front_black, both at size 16, so only
        // colour marks the selection.
        indicator_rank.setOnTransitionListener(new OnTransitionTextListener().setColor(ContextCompat.getColor(this, R.color.tab_checked), ContextCompat.getColor(this, R.color.front_black)).setSize(16, 16));
        indicator_rank.setScrollBar(new ColorBar(this, ContextCompat.getColor(this, R.color.tab_checked), 4));
        // Keeps up to five pages on each side of the current one alive, so switching between
        // nearby subjects does not recreate their fragments.
        viewPager_rank.setOffscreenPageLimit(5);
        indicatorViewPager = new IndicatorViewPager(indicator_rank, viewPager_rank);
        mRankTitleAdapter = new RankTitleAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(mRankTitleAdapter);
    }

    @Event(value = R.id.img_bar_left,type = View.OnClickListener.class)
    private void onClickBack(View view){
       onBackPressed();
    }

    //获取考试科目
    private void GetExamSubject() {
        // Touches outside the inherited dialog are ignored, so it stays up until onFinished
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Teacher_Class.GetExamClassRanking");
        params.addQueryStringParameter("exam_id",mExamId);
        params.addQueryStringParameter("class_id",mClassesId);
        // The signature is added after service, exam_id and class_id, so those are already in
        // params when SortRequestParams reads them.
        params.addQueryStringParameter("signature",ServiceUrl.SortRequestParams(params));
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            // Two status levels are checked: ret must be 200 and data.code must be 0 before info
            // is read. Either failure shows the matching msg as a toast.
            private void AnalysisData(JSONObject result) {
                try {
                    int ret = result.getInt("ret");
                    if (ret != 200) {
                        Toast.makeText(TestRankGradeActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = result.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0) {
                            JSONObject info = data.getJSONObject("info");
                            tv_bar_title.setText(info.getString("exam_name"));
                            JSONArray subject_list = info.getJSONArray("subject_list");
                            // The first tab is a synthetic "全部" entry with an empty subject id.
                            // With three subjects in subject_list, the tabs are 全部 plus those
                            // three, four in total.
                            SubjectTitle subjectTitle = new SubjectTitle();
                            subjectTitle.setSubjectId("");
                            subjectTitle.setSubjectName("全部");
                            ArrayList<SubjectTitle> titles = new ArrayList<>();
                            titles.add(subjectTitle);
                            for (int i = 0;i<subject_list.length();i++){
                                JSONObject object1 = subject_list.getJSONObject(i);
                                SubjectTitle subjectTitle1 = new SubjectTitle();
                                subjectTitle1.setSubjectId(object1.getString("subject_id"));
                                subjectTitle1.setSubjectName(object1.getString("subject_name"));
                                titles.add(subjectTitle1);
                            }
                            // Entries are appended, and notifyDataSetChanged then rebuilds the
                            // tabs and pages from the enlarged list.
                            mSubjectTitleList.addAll(titles);
                            mRankTitleAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(TestRankGradeActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog is
                // dismissed in every outcome.
                dialog.dismiss();
            }
        });
    }
    /**
     * Holds no state of its own: the count, labels and fragments all come from mSubjectTitleList.
     */
    private class RankTitleAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{

        public RankTitleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mSubjectTitleList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null){
                convertView = LayoutInflater.from(TestRankGradeActivity.this).inflate(R.layout.tab_gossip_title,container,false);
            }
            TextView tv_tab_text = (TextView) convertView;
            tv_tab_text.setText(mSubjectTitleList.get(position).getSubjectName());
            // Tab width is the measured text width plus 20% plus a fixed 20dp margin. For example,
            // text 50 px wide with dpToPx returning 40 gives (int)(50*1.2f)+40 = 100 px.
            int dpToPx = DisplayUtil.dpToPx(TestRankGradeActivity.this, 20);
            int textWidth = getTextWidth(tv_tab_text);
            tv_tab_text.setWidth((int)(textWidth*1.2f)+ dpToPx);
            return convertView;
        }

        @Override
        public BaseFragment getFragmentForPage(int position) {
            // Each page fragment gets its subject id, so the 全部 page receives an empty id.
            return TestRecordGradeFragment.newInstance(mSubjectTitleList.get(position).getSubjectId(),mExamId,mClassesId);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and recreate every page on
            // notifyDataSetChanged, instead of keeping fragments built for the old list.
            return PagerAdapter.POSITION_NONE;
        }
    }

    private class SubjectTitle{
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

    //获取文字宽度
    private int getTextWidth(TextView textView) {
        // A null view measures as 0 width.
        if (textView == null) {
            return 0;
        }
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        // 获取文字宽度
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Adding left to width gives the right edge of the drawn glyph bounds, so any left offset
        // of the text is included.
        int width = bounds.left + bounds.width();
        return width;
    }
}
