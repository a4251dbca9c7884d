/*
 * Shows a list of vote rows in a pull-to-refresh RecyclerView and opens an action dialog when any
 * row is tapped. onCreate first calls ShowView, which sets the title, the refresh header and
 * footer, and binds a VoteAdapter to mList. It then calls ShowTestData, which fills mList and
 * notifies the adapter. The activity and the adapter hold the same list object, so adding to mList
 * after the adapter exists is enough for the rows to appear once notifyDataSetChanged runs. In the
 * dialog, the look entry dismisses it and starts VoteGoActivity.
 */
package com.renrinex.parent.vote;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.utils.DialogUtil;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.vote.adapter.VoteAdapter;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类描述：投票列表
 */
@ContentView(R.layout.activity_question_naire_list)
public class VoteListActivity extends BaseActivity {
    private String TAG = VoteListActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;//标题

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.lin_nodata)//没有数据布局，默认隐藏
    private LinearLayout lin_nodata;

    @ViewInject(R.id.ryr_questionnaire)//投票列表
    private RecyclerView ryr_questionnaire;

    /**
     * Shared by reference with VoteAdapter. Rows change only when this list is mutated and the
     * adapter is then notified.
     */
    private ArrayList<JSONObject> mList = new ArrayList<JSONObject>();
    private VoteAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ShowView must run before ShowTestData, because ShowTestData calls notifyDataSetChanged
        // on mAdapter, and ShowView is what creates it.
        ShowView();
        ShowTestData();
    }

    private void ShowTestData() {
        // Adds 20 empty JSONObjects. VoteAdapter reads no fields from its entries, so each one
        // becomes an identical row.
        for (int i = 0; i < 20; i++) {
            mList.add(new JSONObject());
        }
        // The no-data layout appears only when the list is empty. With the 20 entries added above,
        // it stays hidden.
        if (mList.size() == 0) {
            lin_nodata.setVisibility(View.VISIBLE);
        } else {
            lin_nodata.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void ShowView() {
        tv_bar_title.setText("我的投票");

        //刷新头部
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        //刷新底部
        LoadingView footerView = new LoadingView(this);
        refresh.setBottomView(footerView);

        ryr_questionnaire.setLayoutManager(new LinearLayoutManager(this));
        ryr_questionnaire.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mAdapter = new VoteAdapter(mList);
        ryr_questionnaire.setAdapter(mAdapter);
        // Every row tap opens the same dialog. The tapped position is not passed on.
        mAdapter.setOnItemClickListener(new VoteAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                ShowVoteClick();
            }
        });
    }

    /**
     * xUtils wires this private method as the click handler of the back image in the title bar.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.img_bar_back})
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void ShowVoteClick() {
        // The view is inflated without a parent and handed to DialogUtil.getMenuDialog, which
        // builds the Dialog around it.
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_vote_click, null);
        final Dialog mDialog = DialogUtil.getMenuDialog(this, mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

        AppCompatTextView tv_vote_stop = (AppCompatTextView) mView.findViewById(R.id.tv_vote_stop);
        AppCompatTextView tv_vote_look = (AppCompatTextView) mView.findViewById(R.id.tv_vote_look);
        AppCompatTextView tv_vote_delete = (AppCompatTextView) mView.findViewById(R.id.tv_vote_delete);
        AppCompatTextView tv_vote_cancel = (AppCompatTextView) mView.findViewById(R.id.tv_vote_cancel);
        // The dialog is dismissed before VoteGoActivity starts, so it is no longer showing when
        // the user returns here.
        tv_vote_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                startActivity(new Intent(VoteListActivity.this, VoteGoActivity.class));
            }
        });
        // Cancel only closes the dialog. Tapping outside it does the same, because
        // setCanceledOnTouchOutside is true.
        tv_vote_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

    }
}
