/*
 * Shows the fill-in-questionnaire screen as a RecyclerView of QuestionGoHolder items, each tagged
 * with a question type. onCreate first builds the header, footer, list and adapter in ShowView,
 * then fills mList with sample items in ShowTestData. That order is required because ShowTestData
 * notifies the adapter that ShowView creates.
 */
package com.renrinex.parent.questionnaire;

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
import com.renrinex.parent.questionnaire.adapter.QuestionGoAdapter;
import com.renrinex.parent.questionnaire.holder.QuestionGoHolder;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_question_go)
public class QuestionGoActivity extends BaseActivity {
    private String TAG = QuestionGoActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.ryr_question_go)
    private RecyclerView ryr_question_go;

    private QuestionGoAdapter mAdapter;

    private ArrayList<QuestionGoHolder> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();
        ShowTestData();
    }

    /**
     * Adds one item for each question type, 0, 1 and 2, in that order. The list is filled in place
     * and the adapter is then told to redraw all rows.
     */
    private void ShowTestData() {
        QuestionGoHolder questionGoHolder = new QuestionGoHolder();
        questionGoHolder.setQuestionType(0);
        mList.add(questionGoHolder);

        questionGoHolder = new QuestionGoHolder();
        questionGoHolder.setQuestionType(1);
        mList.add(questionGoHolder);

        questionGoHolder = new QuestionGoHolder();
        questionGoHolder.setQuestionType(2);
        mList.add(questionGoHolder);

        mAdapter.notifyDataSetChanged();
    }

    private void ShowView() {
        tv_bar_title.setText("填写问卷");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        // The literal is ARGB with an opaque ff alpha byte. Without that prefix the header text
        // would be fully transparent.
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView footerView = new LoadingView(this);
        refresh.setBottomView(footerView);

        ryr_question_go.setLayoutManager(new LinearLayoutManager(this));
        ryr_question_go.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));

        mAdapter = new QuestionGoAdapter(mList, this);
        ryr_question_go.setAdapter(mAdapter);
    }

    /**
     * 返回
     *
     * @param view
     */
    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        // xUtils wires this handler to img_back through @Event at injection time. It acts like the
        // system back key.
        onBackPressed();
    }
}
