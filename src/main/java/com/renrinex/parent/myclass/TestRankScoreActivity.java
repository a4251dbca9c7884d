/*
 * Shows an exam's student ranking split into subject tabs. onCreate first reads the exam and class
 * ids from the launching Intent and wires a ScrollIndicatorView to a ViewPager, then posts one
 * signed request for the exam's subjects. On success the callback fills mSubjectTitleList with a
 * "全部" entry followed by each returned subject, then notifies RankTitleAdapter, which builds one
 * tab label and one TestRecordScoreFragment per list entry. That list is the state shared between
 * the network callback and the pager adapter. The inherited wait dialog covers the request from
 * start to finish.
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_test_rank_grade)
public class TestRankScoreActivity extends BaseActivity {

    /**
     * Log tag, set to the fully qualified class name.
     */
    private String TAG = TestRankScoreActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.indicator_rank)
    private ScrollIndicatorView indicator_rank;
    @ViewInject(R.id.viewPager_rank)
    private ViewPager viewPager_rank;
    private IndicatorViewPager indicatorViewPager;
    private RankTitleAdapter mRankTitleAdapter;
    /**
     * Tab source for RankTitleAdapter. After a successful parse, index 0 is the "全部" entry and
     * later indices follow the server's subject_list order.
     */
    private ArrayList<SubjectTitle> mSubjectTitleList = new ArrayList<>();
    /**
     * Filled from the Intent extras in ShowView and sent with both the request and every page
     * fragment; it stays "" when the extra is absent.
     */
    private String mExamId = "";
    private String mClassesId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ShowView must run first: it sets the ids the request sends and creates
        // mRankTitleAdapter, which the response callback notifies.
        super.onCreate(savedInstanceState);
        //显示数据
        ShowView();
        //获取考试科目
        GetExamSubject();
    }

    /**
     * 显示数据
     */
    private void ShowView() {
        // 获取传递过来的数据
        Bundle bundle = getIntent().getExtras();
        // getString with a default returns "" when the key is missing.
        mExamId = bundle.getString("ExamId", "");
        mClassesId = bundle.getString("ClassesId", "");

        //标题栏标题
        tv_bar_title.setText("学生成绩排名");
        //标题栏过渡
        indicator_rank.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(ContextCompat.getColor(this, R.color.tab_checked), ContextCompat.getColor(this, R.color.front_black))
                .setSize(16, 16));
        //标题栏滚动条
        indicator_rank.setScrollBar(new ColorBar(this, ContextCompat.getColor(this, R.color.tab_checked), 4));
        // Keeps up to five pages on each side of the current one alive, so switching among a
        // handful of subject tabs does not recreate their fragments.
        viewPager_rank.setOffscreenPageLimit(5);
        // Links the tab strip to the pager. The adapter is attached while the list is still empty
        // and gains tabs when it is notified.
        indicatorViewPager = new IndicatorViewPager(indicator_rank, viewPager_rank);
        mRankTitleAdapter = new RankTitleAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(mRankTitleAdapter);

    }

    /**
     * 事件处理
     *
     * @param v 点击的View
     */
    @Event(value = {R.id.img_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

    /**
     * 获取考试科目
     */
    private void GetExamSubject() {

        //显示等待框
        dialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by touching outside it and stays up until onFinished
        // closes it.
        dialog.show();

        //请求参数
        RequestParams requestParams = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        requestParams.addQueryStringParameter("service", "Teacher_Class.GetExamStudentRanking");
        requestParams.addQueryStringParameter("exam_id", mExamId);
        requestParams.addQueryStringParameter("class_id", mClassesId);
        // The signature is computed from requestParams as it stands here, so it is added after
        // service, exam_id and class_id.
        requestParams.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(requestParams));
        //发起请求
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

            /**
             * 成功
             * @param result
             */
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                //分析数据
                AnalysisData(result);
            }

            /**
             * 分析数据
             * @param result
             */
            private void AnalysisData(JSONObject result) {
                try {
                    int ret = result.getInt("ret");
                    // Two status levels must both pass: an outer "ret" of 200 and an inner data
                    // "code" of 0. Any other value at either level shows that level's "msg" in a
                    // toast and leaves the tabs unchanged.
                    switch (ret) {
                        case 200:
                            JSONObject data = result.getJSONObject("data");
                            int code = data.getInt("code");
                            switch (code) {
                                case 0:
                                    JSONObject info = data.getJSONObject("info");
                                    tv_bar_title.setText(info.getString("exam_name"));
                                    JSONArray subjectTitleArray = info.getJSONArray("subject_list");
                                    // Leading entry with an empty subject id; its page fragment
                                    // receives "" as the subject. For example, a subject_list of
                                    // two subjects yields three tabs: "全部", then those two in
                                    // order.
                                    SubjectTitle allTitle = new SubjectTitle();
                                    allTitle.setSubjectId("");
                                    allTitle.setSubjectName("全部");
                                    mSubjectTitleList.add(allTitle);
                                    for (int i = 0; i < subjectTitleArray.length(); i++) {
                                        JSONObject subjectTitleObject = subjectTitleArray.getJSONObject(i);
                                        //描述数据
                                        SubjectTitle subjectTitle = new SubjectTitle();
                                        subjectTitle.setSubjectId(subjectTitleObject.getString("subject_id"));
                                        subjectTitle.setSubjectName(subjectTitleObject.getString("subject_name"));
                                        mSubjectTitleList.add(subjectTitle);
                                    }
                                    // Makes the adapter rebuild its tabs and, through
                                    // POSITION_NONE, its pages.
                                    mRankTitleAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    Toast.makeText(TestRankScoreActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            break;
                        default:
                            Toast.makeText(TestRankScoreActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    // A malformed response is logged. Entries added before the bad one stay
                    // in the list, and the adapter is notified so the pager matches the list.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                    mRankTitleAdapter.notifyDataSetChanged();
                }
            }

            /**
             * 失败
             * @param ex
             * @param isOnCallback
             */
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request errors are only printed: no toast is shown, and the tab list stays
                // empty.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            /**
             * 结束请求
             */
            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel, so the wait dialog closes on
                // every outcome.
                dialog.dismiss();
            }
        });

    }

    /**
     * Id and display-name pair for one tab.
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

    private class RankTitleAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public RankTitleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // One tab and one page per list entry; the count is zero before the response arrives.
            return mSubjectTitleList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses the recycled tab view when one is given. The tab layout's root must be a
            // TextView for the cast below.
            if (convertView == null) {
                convertView = LayoutInflater.from(TestRankScoreActivity.this).inflate(R.layout.tab_gossip_title, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(mSubjectTitleList.get(position).getSubjectName());
            // Tab width is the measured text width scaled by 1.2, plus 20dp converted to pixels.
            // For example, text measuring 50px gives 60px plus that padding.
            textView.setWidth((int) (getTextWidth(textView) * 1.2f) + DisplayUtil.dpToPx(TestRankScoreActivity.this, 20));
            return convertView;
        }

        @Override
        public BaseFragment getFragmentForPage(int position) {
            // Each page gets a new fragment for its subject, with the shared exam and class ids.
            return TestRecordScoreFragment.newInstance(mSubjectTitleList.get(position).getSubjectId(),mExamId,mClassesId);
        }

        /**
         * Measures the rendered glyph extent of the view's current text using its own Paint; a
         * null view gives 0.
         */
        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // left plus width is the right edge of the glyph bounds measured from the text origin,
            // so the leading side bearing is included.
            int width = bounds.left + bounds.width();
            return width;
        }

        // 每次刷新都重建页面
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager drop its cached fragments on notify and
            // ask getFragmentForPage for new ones.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
