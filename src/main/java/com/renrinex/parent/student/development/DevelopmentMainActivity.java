/*
 * Entry screen for the student development reports: it sets the bar title and routes each card tap
 * to a separate report screen. The reading card opens the grade pie chart, the author card opens
 * the author ranking, and the statistics card opens the writing statistics screen. The article
 * card goes through that screen's own goUI launcher. goUI starts this screen from any given
 * Context.
 */
package com.renrinex.parent.student.development;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_development_main)
public class DevelopmentMainActivity extends BaseActivity {

    private String TAG = DevelopmentMainActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();
    }

    private void ShowView() {
        tv_bar_title.setText("学生发展报告");
    }

    // 点击事件-返回按钮
    @SuppressWarnings("unused")
    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

    // 点击事件-学生阅读量列表
    @SuppressWarnings("unused")
    @Event(value = R.id.card_Read, type = View.OnClickListener.class)
    private void onClickRead(View v) {
        startActivity(new Intent(DevelopmentMainActivity.this,DevelopmentReadGradeActivity.class));
    }

    // 点击事件-最受欢迎文章
    @SuppressWarnings("unused")
    @Event(value = R.id.card_Article, type = View.OnClickListener.class)
    private void onClickArticle(View v) {
        // This route passes an empty string and the title text through the target's static
        // launcher instead of building an Intent here.
        DevelopmentArticleRankListActivity.goUI(DevelopmentMainActivity.this,"","最受欢迎文章");
    }

    // 点击事件-最受欢迎作者
    @SuppressWarnings("unused")
    @Event(value = R.id.card_Author, type = View.OnClickListener.class)
    private void onClickAuthor(View v) {
        startActivity(new Intent(DevelopmentMainActivity.this, DevelopmentAuthorRankListActivity.class));
    }

    // 点击事件-写作能力量化统计
    @SuppressWarnings("unused")
    @Event(value = R.id.card_AuthorStatistics, type = View.OnClickListener.class)
    private void onClickAuthorStatistics(View v) {
        startActivity(new Intent(DevelopmentMainActivity.this, DevelopmentArticleStatisticsActivity.class));
    }
    /**
     * Static launcher so callers need not build the Intent themselves; it adds no extras.
     */
    public static void goUI(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DevelopmentMainActivity.class);
        context.startActivity(intent);
    }
}
