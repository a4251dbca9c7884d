/*
 * The dormitory menu for one building. It takes the BuildingId and BuildingName extras it was
 * started with, adds a DormitoryType value, and passes them on to the screen for the entry the
 * user tapped. Hygiene and lookup start DormitoryCalendarActivity with the int 0 or 1. Violations
 * and hazards start DormitoryRecordActivity with the string "rules" or "safety".
 */
package com.renrinex.parent.dormitory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/*
 * 宿舍管理 -- 宿舍首页
 * */
@ContentView(R.layout.activity_dormitory_main)
public class DormitoryMainActivity extends BaseActivity {

    private String TAG = DormitoryMainActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    /**
     * Each click handler writes DormitoryType into this one bundle before passing it on, so a
     * later click overwrites the value from an earlier one.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    private void ShowView() {

        // The screen expects to be started with extras, as DormitoryListActivity does, because
        // every click handler uses this bundle directly.
        mBundle = getIntent().getExtras();

        tv_bar_title.setText("宿舍管理");
    }

    @Event(value = R.id.iv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

    @Event(value = R.id.tv_main_hygiene, type = View.OnClickListener.class)
    private void onClickHygiene(View v) {
        // DormitoryType is stored here as an int. The record handlers below store a string under
        // the same key.
        mBundle.putInt("DormitoryType", 0);
        Intent IntentSanitationRecord = new Intent(DormitoryMainActivity.this, DormitoryCalendarActivity.class).putExtras(mBundle);
        startActivity(IntentSanitationRecord);
    }

    @Event(value = R.id.tv_main_lookup, type = View.OnClickListener.class)
    private void onClickLookup(View v) {
        mBundle.putInt("DormitoryType", 1);
        Intent IntentSanitationRecord = new Intent(DormitoryMainActivity.this, DormitoryCalendarActivity.class).putExtras(mBundle);
        startActivity(IntentSanitationRecord);
    }

    @Event(value = R.id.tv_main_irregularities, type = View.OnClickListener.class)
    private void onClickIrregularities(View v) {
        // rules:学生违规
        mBundle.putString("DormitoryType", "rules");
        // DormitoryRecordActivity reads DormitoryType as a string and uses it to pick its title
        // and the record_type query value.
        Intent IntentDormitoryRecord = new Intent(DormitoryMainActivity.this, DormitoryRecordActivity.class).putExtras(mBundle);
        startActivity(IntentDormitoryRecord);
    }

    @Event(value = R.id.tv_main_danger, type = View.OnClickListener.class)
    private void onClickDanger(View v) {
        // safety:安全隐患
        mBundle.putString("DormitoryType", "safety");
        Intent IntentDormitoryRecord = new Intent(DormitoryMainActivity.this, DormitoryRecordActivity.class).putExtras(mBundle);
        startActivity(IntentDormitoryRecord);
    }
}
