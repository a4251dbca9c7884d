/*
 * Shows the card account screen as a list of rows of three kinds: balance, analysis and records.
 * onCreate sets up the title bar, the pull-to-refresh layout and the RecyclerView with its
 * adapter, then fills mCardList with fixed entries and notifies the adapter. The adapter holds
 * this same list object, so additions to mCardList appear after notifyDataSetChanged. The title's
 * right text opens the recharge screen, and a click reported by the adapter with type 1 opens the
 * analysis screen.
 */
package com.renrinex.parent.card;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.card.adapter.CardAdapter;
import com.renrinex.parent.card.holder.CardHolder;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 一卡通账单列表
 */
@ContentView(R.layout.activity_card_list)
public class CardListActivity extends BaseActivity {

    private String TAG = CardListActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.ryr_card)
    private RecyclerView ryr_card;

    private CardAdapter mCardAdapter;
    /**
     * Shared by reference with CardAdapter, so the list is filled here and the adapter is told
     * afterwards.
     */
    private ArrayList<CardHolder> mCardList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView must run first because it creates mCardAdapter, which ShowDataTest notifies.
        ShowView();
        ShowDataTest();
    }

    @Event(value = {R.id.tv_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = {R.id.tv_bar_right}, type = View.OnClickListener.class)
    private void onClickRight(View view) {
        startActivity(new Intent(CardListActivity.this, CardRechargeActivity.class));
    }

    private void ShowView() {
        tv_bar_title.setText("一卡通");
        tv_bar_right.setText("充值");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        // ARGB value with full alpha.
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_card.setLayoutManager(new LinearLayoutManager(this));
        ryr_card.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mCardAdapter = new CardAdapter(mCardList, this);
        ryr_card.setAdapter(mCardAdapter);
        mCardAdapter.setOnItemClickListener(new CardAdapter.OnItemClickListener() {
            @Override
            public void onClick(int type, int position) {
                // Only type 1, sent by the analysis row's button, leads anywhere; any other type
                // is ignored.
                switch (type) {
                    case 1:
                        startActivity(new Intent(CardListActivity.this, CardAnalysisActivity.class));
                        break;
                }
            }
        });
    }

    private void ShowDataTest() {
        //余额
        CardHolder holder_balance = new CardHolder();
        // Types 0, 1 and 2 match the adapter's CardBalance, CardAnalysis and CardRecord view
        // types, which choose each row's layout.
        holder_balance.setCardType(0);
        mCardList.add(holder_balance);
        //分析
        CardHolder holder_analysis = new CardHolder();
        holder_analysis.setCardType(1);
        mCardList.add(holder_analysis);
        //记录
        CardHolder holder_record = new CardHolder();
        holder_record.setCardType(2);
        mCardList.add(holder_record);
        //测试
        mCardList.add(holder_record);
        mCardList.add(holder_record);

        mCardAdapter.notifyDataSetChanged();
    }




}
