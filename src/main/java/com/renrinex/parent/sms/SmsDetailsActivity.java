/*
 * Shows one sent SMS record from the string extras that the list screen passes in: id, sent count,
 * total count, time and content. Tapping the recipient row opens SmsUserListActivity for the same
 * SmsId. Whatever that screen returns, this screen passes its result code on and closes as well.
 */
package com.renrinex.parent.sms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sms_details)
public class SmsDetailsActivity extends BaseActivity {

    private String TAG = SmsDetailsActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_sms_oknum)
    private AppCompatTextView tv_sms_oknum;
    @ViewInject(R.id.tv_sms_allnum)
    private AppCompatTextView tv_sms_allnum;
    @ViewInject(R.id.tv_sms_time)
    private AppCompatTextView tv_sms_time;
    @ViewInject(R.id.tv_sms_content)
    private AppCompatTextView tv_sms_content;
    private Bundle mBundle;
    /**
     * Is only read from the extras so it can be passed on to the recipient screen.
     */
    private String mSmsId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    private void ShowView() {
        tv_bar_title.setText("查看短信");
        // The launching intent must carry extras, because the bundle is used without a null check.
        mBundle = getIntent().getExtras();
        mSmsId = mBundle.getString("SmsId");
        tv_sms_oknum.setText(mBundle.getString("SmsOkNum"));
        // Shown right after the sent count, so sent "18" and total "20" read as 18/20.
        tv_sms_allnum.setText("/" + mBundle.getString("SmsAllNum"));
        tv_sms_time.setText(mBundle.getString("SmsTime"));
        tv_sms_content.setText(mBundle.getString("SmsContent"));
    }

    //返回
    @Event(value = R.id.lin_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    //查看接收人
    @Event(value = R.id.rli_sms_user, type = View.OnClickListener.class)
    private void onClickLook(View view) {
        // Request code 0 is the only code onActivityResult reacts to.
        startActivityForResult(new Intent(SmsDetailsActivity.this, SmsUserListActivity.class)
                .putExtra("SmsId", mSmsId), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Passes the child's result code on unchanged, including RESULT_CANCELED after a back
            // press, and closes this screen too, so the user goes back past it.
            SmsDetailsActivity.this.setResult(resultCode);
            SmsDetailsActivity.this.finish();
        }
    }
}
