/*
 * Shows a read-only course order detail screen built entirely from the launching Intent's extras:
 * a logo URI and six text values, plus a fixed bar title and a fixed status text. ShowView runs
 * right after super.onCreate and relies on the annotated view fields already being set. The only
 * interaction is the back button, which is wired to onBackPressed through an xUtils @Event
 * binding.
 */
package com.renrinex.parent.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_course_details)

public class OrderCourseDetailsActivity extends BaseActivity {

    private Bundle mBundle;
    private String TAG = OrderCourseDetailsActivity.class.getName();
    @ViewInject(R.id.tv_order_logo)
    private SimpleDraweeView tv_order_logo;
    @ViewInject(R.id.tv_order_title)
    private TextView tv_order_title;
    @ViewInject(R.id.tv_order_status)
    private TextView tv_order_status;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.tv_order_school)
    private TextView tv_order_school;
    @ViewInject(R.id.tv_order_teacher)
    private TextView tv_order_teacher;
    @ViewInject(R.id.tv_order_course)
    private TextView tv_order_course;
    @ViewInject(R.id.tv_order_id)
    private TextView tv_order_id;
    @ViewInject(R.id.tv_order_time)
    private TextView tv_order_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    private void ShowView(){
        // getExtras() returns null when the Intent has no extras, so the activity must be started
        // with a Bundle; a missing key gives null, which setText shows as empty.
        mBundle = getIntent().getExtras();
        // Bar title is a fixed string, not taken from the extras.
        tv_bar_title.setText("课程订单详情");
        // Logo is a URI string loaded by the Fresco view.
        tv_order_logo.setImageURI(mBundle.getString("Logo"));
        tv_order_title.setText(mBundle.getString("Name"));
        tv_order_school.setText(mBundle.getString("School"));
        tv_order_teacher.setText(mBundle.getString("Teacher"));
        tv_order_course.setText(mBundle.getString("Course"));
        tv_order_id.setText(mBundle.getString("OrderId"));
        tv_order_time.setText(mBundle.getString("OrderTime"));
        // Status always shows the same fixed text, whatever the extras hold.
        tv_order_status.setText("已报名");
    }

    /**
     * xUtils binds this private method as the click handler for img_bar_back; it must take a
     * single View parameter.
     */
    @Event(
            type = View.OnClickListener.class,
            value = {R.id.img_bar_back}
    )

    private void onClickBack(View view) {
        onBackPressed();
    }

}
