/*
 * Shows a class's entry and exit records under two tabs, today and all, each backed by its own
 * fragment built from the class id passed in the launching intent. GetIntent packs the class id
 * and name as extras, and onCreate builds both fragments from them before selecting tab 0. Each
 * tab click calls CheckBtn, which restyles the two tab labels and swaps the visible fragment in
 * one transaction. Fragments are tagged with their class name, so ones the fragment manager
 * restored after recreation are found and reused instead of a second copy being added.
 */
package com.renrinex.parent.inout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 出入查询
 */
@ContentView(R.layout.activity_in_out)
public class InOutActivity extends BaseActivity {

    @ViewInject(R.id.activity_counterbar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_intout_today)
    private AppCompatTextView tv_intout_today;

    @ViewInject(R.id.tv_intout_all)
    private AppCompatTextView tv_intout_all;

    private InOutTodayFragment mInOutTodayFragment;
    private InOutAllFragment mInOutAllFragment;
    /**
     * Fragment shown by the last CheckBtn call; it stays null until the first call, which is how
     * CheckBtn tells a fresh start from a later tab switch.
     */
    private BaseFragment mCurrentFrgment;
    /**
     * Index 0 holds the today fragment and index 1 the all fragment, matching the index values
     * CheckBtn takes.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ShowView must fill mFragmentList before CheckBtn indexes into it.
        ShowView();
        CheckBtn(0);

    }

    private void ShowView() {

        tv_bar_title.setText(getIntent().getStringExtra("ClassesName") + "-出入记录");

        mInOutTodayFragment = InOutTodayFragment.newInstance(getIntent().getStringExtra("ClassesId"));
        mInOutAllFragment = InOutAllFragment.newInstance(getIntent().getStringExtra("ClassesId"));

        mFragmentList.add(mInOutTodayFragment);
        mFragmentList.add(mInOutAllFragment);

    }

    /**
     * Starts this screen; the two arguments become the extras that ShowView reads back.
     */
    public static void GetIntent(Context context, String ClassesId, String ClassesName) {

        Intent intent = new Intent(context, InOutActivity.class);
        intent.putExtra("ClassesId", ClassesId);
        intent.putExtra("ClassesName", ClassesName);
        context.startActivity(intent);
    }


    @Event(value = R.id.activity_counterbar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.tv_intout_today, type = View.OnClickListener.class)
    private void onClickToday(View view) {
        CheckBtn(0);
    }

    @Event(value = R.id.tv_intout_all, type = View.OnClickListener.class)
    private void onClickAll(View view) {
        CheckBtn(1);
    }

    private void CheckBtn(int index) {

        tv_intout_today.setTextColor(ContextCompat.getColor(this, R.color.front_gray));
        tv_intout_all.setTextColor(ContextCompat.getColor(this, R.color.front_gray));
        // Colour 0 is fully transparent, which clears the tab background drawable left by an
        // earlier selection before the chosen tab gets its own.
        tv_intout_today.setBackgroundColor(0);
        tv_intout_all.setBackgroundColor(0);

        switch (index) {
            case 0:
                tv_intout_today.setTextColor(ContextCompat.getColor(this, R.color.front_black));
                tv_intout_today.setBackgroundResource(R.drawable.btn_inout_today);
                break;
            case 1:
                tv_intout_all.setTextColor(ContextCompat.getColor(this, R.color.front_black));
                tv_intout_all.setBackgroundResource(R.drawable.btn_inout_all);
                break;
        }

        currentIndex = index;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // After the first call only the previously shown fragment is hidden; choosing the same tab
        // again hides it and then shows it again within the same transaction.
        if (mCurrentFrgment != null)
            fragmentTransaction.hide(mCurrentFrgment);
        else
            for (BaseFragment f : mFragmentList) {
                BaseFragment restored = (BaseFragment) getSupportFragmentManager().findFragmentByTag(f.getClass().getName());
                if (restored != null && f != mFragmentList.get(index))
                    fragmentTransaction.hide(restored);
            }
        // A restored instance with the selected class-name tag is preferred over the fresh one in
        // the list. For example, on first launch nothing is found for tab 0, so the new today
        // fragment is added; clicking all hides today and adds the all fragment; clicking today
        // again finds it by tag, already added, and only shows it.
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(mFragmentList.get(currentIndex).getClass().getName());
        if (baseFragment == null) baseFragment = mFragmentList.get(index);
        mCurrentFrgment = baseFragment;
        if (!baseFragment.isAdded()) {
            fragmentTransaction.add(R.id.main_container, baseFragment, baseFragment.getClass().getName());
        } else {
            fragmentTransaction.show(baseFragment);
        }
        fragmentTransaction.commit();
    }
}
