/*
 * Shows a two-column grid of vote entries built from a fixed local list rather than a server
 * reply. ShowView sets up the refresh layout with both gestures disabled, a grid whose span sizes
 * depend on the adapter's view type, and the click routing. ShowTestData then fills mList and
 * notifies the adapter. Click type 0 opens the vote details screen and click type 1 shows a
 * success dialog.
 */
package com.renrinex.parent.vote;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.questionnaire.QuestionGoActivity;
import com.renrinex.parent.utils.DialogUtil;
import com.renrinex.parent.vote.adapter.VoteGoAdapter;
import com.renrinex.parent.vote.holder.VoteGoHolder;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_vote_go)
public class VoteGoActivity extends BaseActivity {
    private String TAG = QuestionGoActivity.class.getName();

    @ViewInject(R.id.ryr_vote_go)
    private RecyclerView ryr_vote_go;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    private VoteGoAdapter mAdapter;
    private ArrayList<VoteGoHolder> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ShowView must run first because ShowTestData calls notifyDataSetChanged on the adapter
        // that ShowView creates.
        ShowView();
        ShowTestData();
    }

    private void ShowTestData() {
        VoteGoHolder mHolder = new VoteGoHolder();
        // The list ends up with six entries: one of vote type 0, four of vote type 1 and one of
        // vote type 2.
        mHolder.setVoteType(0);
        mList.add(mHolder);

        mHolder = new VoteGoHolder();
        mHolder.setVoteType(1);
        mList.add(mHolder);
        // The same holder object is added four times, so any change to it shows in all four rows.
        mList.add(mHolder);
        mList.add(mHolder);
        mList.add(mHolder);

        mHolder = new VoteGoHolder();
        mHolder.setVoteType(2);
        mList.add(mHolder);

        mAdapter.notifyDataSetChanged();

    }

    private void ShowView() {
        tv_bar_title.setText("最美老师评选");
        //列表
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        // 设置网格布局管理器
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items whose adapter view type is 1 take one of the two columns, and every other
                // type fills the whole row; for example, four consecutive type-1 items lay out as
                // two rows of two.
                if (mAdapter.getItemViewType(position) == 1) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        // 设置布局管理器
        ryr_vote_go.setLayoutManager(manager);

        // Assigned before the adapter is attached, so the span lookup above, which reads mAdapter,
        // has it by the first layout pass.
        mAdapter = new VoteGoAdapter(mList, this);

        // The refresh layout keeps its header and footer views, but neither pull-to-refresh nor
        // load more can be triggered.
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);

        ryr_vote_go.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new VoteGoAdapter.OnItemClickListener() {
            @Override
            public void onClick(int clickType, int i) {
                // Any other click type is ignored.
                switch (clickType) {
                    case 0:
                        startActivity(new Intent(VoteGoActivity.this, VoteDetailsActivity.class));
                        break;
                    case 1:
                        ShowVoteSuccess();
                        break;
                }
            }
        });
    }

    @Event(value = R.id.lin_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * Centered dialog with no listeners attached here; it closes on a tap outside it.
     */
    private void ShowVoteSuccess() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_vote_success, null);
        final Dialog mDialog = DialogUtil.getCenterDialog(this, view);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }
}
