/*
 * Entry screen for messages with a title bar and two rows: one opens the system notification list,
 * the other the list of received comments. Neither screen needs extras, so each row just calls the
 * target's goUI with this activity as context.
 */
package com.renrinex.parent.message;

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

/**
 * 消息主界面
 */

@ContentView(R.layout.activity_message_main)
public class MessageMainActivity extends BaseActivity {


    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
    }

    @Event(type = View.OnClickListener.class, value = R.id.btn_title_bar_back)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void showUI() {
        tv_bar_title.setText("消息");


    }


    @Event(type = View.OnClickListener.class, value = R.id.rlt_message_system)
    private void onClickMessageSystem(View view) {
        MessageListActivity.goUI(MessageMainActivity.this);
    }

    @Event(type = View.OnClickListener.class, value = R.id.rlt_message_reply)
    private void onClickMessageReply(View view) {
        MessageReplyListActivity.goUI(MessageMainActivity.this);
    }
    /**
     * Starts this screen from any Context, with no extras.
     */
    public static void goUI(Context context) {
        Intent intent = new Intent(context, MessageMainActivity.class);
        context.startActivity(intent);
    }


}
