/*
 * Shows the homework screen as a scrolling tab strip bound to a ViewPager, with one tab and one
 * TaskFragment page per subject. onCreate first builds the indicator, pager and adapter around an
 * empty subject list, then posts a request using the student id from shared preferences. On
 * success the callback fills mSubjectTitleList with an "all" entry followed by one entry per
 * returned subject name and notifies the adapter, which reads that same list to build tabs and
 * pages. The dialog is shown before the request and dismissed in onFinish.
 */
package com.renrinex.parent.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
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
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_task_list)
public class TaskListActivity extends BaseActivity {
    private String TAG = TaskListActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.indicator_task)
    private ScrollIndicatorView indicator_task;
    @ViewInject(R.id.viewPager_task)
    private ViewPager viewPager_task;
    private IndicatorViewPager indicatorViewPager;
    private TaskTitleAdapter mTaskTitleAdapter;
    /**
     * Backing list shared by the network callback and TaskTitleAdapter; it starts empty, so no
     * tabs appear until a response is parsed, and entries are only ever appended, so calling
     * GetTaskSubject twice would duplicate every tab.
     */
    private ArrayList<SubjectTitle> mSubjectTitleList = new ArrayList<>();
    /**
     * Taken from the xUtils application context at field initialisation, so it is ready before
     * onCreate runs.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(x.app());

    /**
     * 课程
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView must run first because the request callback calls notifyDataSetChanged on
        // mTaskTitleAdapter, which is only created there.
        ShowView();
        GetTaskSubject();
    }

    /**
     * 初始化view
     */
    private void ShowView() {
        tv_bar_title.setText("作业");

        // Selected tab text turns front_blue and the others front_black; both sizes are 16, so
        // text size does not change while swiping.
        indicator_task.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(ContextCompat.getColor(this, R.color.front_blue), ContextCompat.getColor(this, R.color.front_black))
                .setSize(16, 16));

        // A front_blue ColorBar of size 10 slides under the selected tab.
        indicator_task.setScrollBar(new ColorBar(this,
                ContextCompat.getColor(this, R.color.front_blue), 10));

        // Keeps up to five pages on each side of the current one alive, so nearby TaskFragments
        // are not destroyed while swiping.
        viewPager_task.setOffscreenPageLimit(5);
        indicatorViewPager = new IndicatorViewPager(indicator_task, viewPager_task);
        mTaskTitleAdapter = new TaskTitleAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(mTaskTitleAdapter);
    }

    @Event(type = View.OnClickListener.class, value = R.id.bar_left_btn)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * 获取作业课程列表
     */
    private void GetTaskSubject() {
        // The dialog cannot be closed by touching outside it; onFinish dismisses it once the
        // request ends.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("service", "Information_Service.GetHomeWorkList");
        // An empty student number is sent when no "_Student_Id" is stored.
        mHashMap.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        NetUtils.post(this, BaseApplication.Parent_App_Url, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object value) {
                try {
                    // Expects {"info":{"subject_list":[{"subject_name":...},...]}}; a missing key
                    // throws JSONException and jumps to the catch block.
                    JSONObject jsonObject = new JSONObject(value.toString());
                    JSONArray subject_list = jsonObject.getJSONObject("info").getJSONArray("subject_list");
                    // The "all" entry is always added at position 0 before the loop, so a response
                    // with two subjects yields three tabs.
                    SubjectTitle mSubjectTitle = new SubjectTitle();
                    mSubjectTitle.setSubjectId("");
                    mSubjectTitle.setSubjectName("全部");
                    mSubjectTitleList.add(mSubjectTitle);
                    for (int i = 0; i < subject_list.length(); i++) {
                        JSONObject object = subject_list.getJSONObject(i);
                        SubjectTitle mSubjectTitle1 = new SubjectTitle();
                        mSubjectTitle1.setSubjectId("");
                        mSubjectTitle1.setSubjectName(object.getString("subject_name"));
                        mSubjectTitleList.add(mSubjectTitle1);
                    }
                    // getCount now reports the new size, and POSITION_NONE from getItemPosition
                    // makes the pager rebuild its pages.
                    mTaskTitleAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Entries appended before the exception, such as the "all" entry, are still
                    // shown.
                    mTaskTitleAdapter.notifyDataSetChanged();
                    Toast.makeText(x.app(), "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                // On error only a toast is shown; the list stays as it was, empty on the first
                // call.
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }


    private class TaskTitleAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public TaskTitleAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mSubjectTitleList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // A new tab view is inflated only when the indicator has none to reuse; the cast
                // below assumes the layout root is a TextView.
                convertView = LayoutInflater.from(TaskListActivity.this).inflate(R.layout.tab_gossip_title, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(mSubjectTitleList.get(position).getSubjectName());
            // Width is the measured text width times 1.2, truncated, plus DisplayUtil.dpToPx(20);
            // for example 64 px of text gives 76 plus that padding.
            textView.setWidth((int) (getTextWidth(textView) * 1.2f) + DisplayUtil.dpToPx(TaskListActivity.this, 20));
            return convertView;
        }

        @Override
        public BaseFragment getFragmentForPage(int position) {
            // A fresh TaskFragment is created from the subject name, so page 0 receives "全部".
            return TaskFragment.newInstance(mSubjectTitleList.get(position).getSubjectName());
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every existing page as stale on notifyDataSetChanged, so all pages are
            // recreated from the current list.
            return PagerAdapter.POSITION_NONE;
        }

        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // left plus width equals the right edge of the bounds, so any offset of the first
            // glyph is included.
            int width = bounds.left + bounds.width();
            return width;
        }
    }

    /**
     * Opens the screen without extras; the student id comes from shared preferences instead.
     */
    public static void goUI(Context context) {
        Intent intent = new Intent(context, TaskListActivity.class);
        context.startActivity(intent);
    }
}
