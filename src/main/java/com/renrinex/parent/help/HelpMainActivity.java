/*
 * Shows the help centre menu with a fixed title and a back button. xUtils binds the layout, the
 * title view and each click handler through the annotations. The teacher and parent entries each
 * open WebActivity on a fixed help page address that differs only in its category number.
 */
package com.renrinex.parent.help;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.web.WebActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//使用帮助界面
@ContentView(R.layout.activity_help_main)
public class HelpMainActivity extends BaseActivity {
    private String TAG = HelpMainActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();

    }

    //初始化界面
    private void ShowView() {
        // The title is set in code, so the layout's own text for this view is replaced.
        tv_bar_title.setText("帮助中心");
    }

    //返回
    @Event(value = {R.id.img_title_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        // The back arrow behaves like the system back key and closes this screen.
        onBackPressed();
    }

    //老师帮助
    @Event(value = {R.id.lin_teacher_help}, type = View.OnClickListener.class)
    private void onClickTeacher(View view) {
        // Opens the help page in WebActivity, leaving this menu on the back stack to return to.
        WebActivity.goUI(this, "http://web.center.example/index.php/Hb/Help/index/cid/5");
    }

    //家长帮助
    @Event(value = {R.id.lin_parents_help}, type = View.OnClickListener.class)
    private void onClickParent(View view) {
        WebActivity.goUI(this, "http://web.center.example/index.php/Hb/Help/index/cid/6");
    }

    //学生帮助
    @Event(value = {R.id.lin_student_help}, type = View.OnClickListener.class)
    private void onClickStudent(View view) {

    }

}
