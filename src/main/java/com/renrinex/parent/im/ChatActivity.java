/*
 * Opens a one-to-one chat. inVoke puts the peer's user id and nickname into the intent. onCreate
 * shows the nickname in the title bar, then adds an EaseChatFragment to fl_chat, set up as a
 * single chat with that user id.
 */
package com.renrinex.parent.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 单聊页面：标题为对方昵称，聊天内容由 IM 的聊天界面显示
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    public static void inVoke(Context context, String userId, String nick, String avatar) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("UserId", userId);
        intent.putExtra("Nick", nick);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_bar_title.setText(getIntent().getStringExtra("Nick"));

        EaseChatFragment chatFragment = new EaseChatFragment();
        Bundle args = new Bundle();
        // The fragment gets its chat type and peer only from these arguments. They are set before
        // the transaction adds the fragment.
        args.putInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        args.putString(EaseConstant.EXTRA_USER_ID, getIntent().getStringExtra("UserId"));
        chatFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_chat, chatFragment).commit();
    }

    @Event(value = R.id.tv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }
}
