/*
 * Shows the statistics screen for one questionnaire as a RecyclerView of StatisticsHolder rows,
 * each tagged with a statistics type. onCreate builds the views and adapter in ShowView, then
 * fills mList with sample rows in ShowTestData, which needs the adapter to exist. The
 * pull-to-refresh header and footer are installed, but both gestures are switched off. goUI is the
 * static entry that other screens use to open it with a questionnaire id.
 */
package com.renrinex.parent.questionnaire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.questionnaire.adapter.QuestionStatisticsAdapter;
import com.renrinex.parent.questionnaire.holder.StatisticsHolder;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_question_statistics)
public class QuestionStatisticsActivity extends BaseActivity {
    private String TAG = QuestionStatisticsActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.ryr_question_statistics)
    private RecyclerView ryr_question_statistics;

    private QuestionStatisticsAdapter mAdapter;

    private ArrayList<StatisticsHolder> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();
        ShowTestData();
    }

    private void ShowTestData() {
        // Trace: i=0 adds a type 0 row and then a type 1 row. i=1 and i=2 each add a type 0 row
        // and then one type 2 object three times. The list ends with 10 entries: 3 of type 0, 1 of
        // type 1 and 6 of type 2.
        for (int i = 0; i < 3; i++) {
            StatisticsHolder holder = new StatisticsHolder();
            holder.setStatisticsType(0);
            mList.add(holder);

            if (i % 3 == 0) {
                holder = new StatisticsHolder();
                holder.setStatisticsType(1);
                mList.add(holder);
            } else {
                // 同一条数据添加三次
                holder = new StatisticsHolder();
                holder.setStatisticsType(2);
                mList.add(holder);
                // The three entries are one object, so any change to it shows in all three rows.
                mList.add(holder);
                mList.add(holder);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    private void ShowView() {
        tv_bar_title.setText("统计分析");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView footerView = new LoadingView(this);
        refresh.setBottomView(footerView);

        ryr_question_statistics.setLayoutManager(new LinearLayoutManager(this));
        ryr_question_statistics.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));

        mAdapter = new QuestionStatisticsAdapter(mList, this);
        ryr_question_statistics.setAdapter(mAdapter);

        // With both gestures off, user pulls do not trigger the header or footer set above.
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);
    }

    /**
     * 返回
     *
     * @param view
     */
    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * Launches this screen with smsid under the extra key QuestionNaireId, so any code that reads
     * it must use the same key. The context is expected to be an Activity, because the intent
     * carries no FLAG_ACTIVITY_NEW_TASK.
     */
    public static void goUI(Context context, String smsid) {
        Intent intent = new Intent(context, QuestionStatisticsActivity.class);
        intent.putExtra("QuestionNaireId", smsid);
        context.startActivity(intent);
    }
}
