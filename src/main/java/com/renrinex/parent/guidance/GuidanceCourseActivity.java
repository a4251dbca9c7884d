/*
 * Shows the details of one course passed in through Intent extras and lets a parent book it for a
 * child. ShowView turns the extras into a list of one heading row (type 0) and three section rows
 * (type 1) for GuidanceCourseAdapter. The order button opens KidBuyListActivity for a result; when
 * a child comes back, its id is kept in KidId and a confirm dialog appears, and confirming posts
 * an order built from CourseId and KidId, whose reply is shown as a toast.
 */
package com.renrinex.parent.guidance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.guidance.adapter.GuidanceCourseAdapter;
import com.renrinex.parent.guidance.holder.GuidanceCourseHolder;
import com.renrinex.parent.kid.KidBuyListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 课程详情
 */

@ContentView(R.layout.activity_guidance_course)
public class GuidanceCourseActivity extends BaseActivity {

    /**
     * Tag for logging the raw order reply.
     */
    private String TAG = GuidanceCourseActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;//标题
    @ViewInject(R.id.rcyc_guidance_course)
    private RecyclerView rcyc_guidance_course;//列表

    /**
     * Extras of the launching Intent; getExtras returns null when none were put, and then the
     * first getString in ShowView throws.
     */
    private Bundle mBundle;//数据数组
    private GuidanceCourseAdapter mGuidanceCourseAdapter;//列表适配器
    private List<GuidanceCourseHolder> mGuidanceCourseList = new ArrayList<GuidanceCourseHolder>();//列表数据条目

    /**
     * Filled from the "CourseId" extra in ShowView and sent as product_identity when ordering.
     */
    private String CourseId ="";
    /**
     * Stays empty until onActivityResult receives RESULT_OK from the child picker; ProductBuy
     * sends it as student_identity.
     */
    private String KidId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    /**
     * 显示数据
     */
    private void ShowView() {

        //初始化数据
        mBundle = this.getIntent().getExtras();
        // A missing key yields null from getString, and setText(null) leaves the title blank.
        tv_bar_title.setText(mBundle.getString("SchoolTitle"));
        CourseId = mBundle.getString("CourseId");

        //展示头部课程名称
        GuidanceCourseHolder mGuidanceCourseShowHolder = new GuidanceCourseHolder();
        mGuidanceCourseShowHolder.setGuidanceCourseType(0);
        // String concatenation turns a missing key into the text "null"; e.g. grade "G3", subject
        // "Math", teacher "Li" and level "A" give the title "G3Math" and the description "---Li
        // G3A".
        mGuidanceCourseShowHolder.setGuidanceCourseTitle(mBundle.getString("CourseGrade")
                +mBundle.getString("CourseSubject"));
        mGuidanceCourseShowHolder.setGuidanceCourseDescribe("---"+mBundle.getString("CourseTeacher")
                +" "+mBundle.getString("CourseGrade")+mBundle.getString("CourseLevel"));
        mGuidanceCourseList.add(mGuidanceCourseShowHolder);

        // Adds exactly three type 1 rows in a fixed order: introduction, suitable students,
        // teacher; the keys match those GuidanceSchoolActivity puts into the Bundle.
        for (int i=0;i<3;i++){
            GuidanceCourseHolder mGuidanceCourseHolder = new GuidanceCourseHolder();
            mGuidanceCourseHolder.setGuidanceCourseType(1);
            switch (i){
                case 0:
                    mGuidanceCourseHolder.setGuidanceCourseTitle(mBundle.getString("CourseIntroduceTitle"));
                    mGuidanceCourseHolder.setGuidanceCourseDescribe(mBundle.getString("CourseIntroduceInfo"));
                    break;
                case 1:
                    mGuidanceCourseHolder.setGuidanceCourseTitle(mBundle.getString("CourseStudentBecomeTitle"));
                    mGuidanceCourseHolder.setGuidanceCourseDescribe(mBundle.getString("CourseStudentBecomeInfo"));
                    break;
                case 2:
                    mGuidanceCourseHolder.setGuidanceCourseTitle(mBundle.getString("CourseTeacherTitle"));
                    mGuidanceCourseHolder.setGuidanceCourseDescribe(mBundle.getString("CourseTeacherInfo"));
                    break;
            }
            mGuidanceCourseList.add(mGuidanceCourseHolder);
        }

        rcyc_guidance_course.setLayoutManager(new LinearLayoutManager(this));
        // The list is complete before the adapter is built, so no change notification is needed
        // afterwards.
        mGuidanceCourseAdapter = new GuidanceCourseAdapter(mGuidanceCourseList,this);
        rcyc_guidance_course.setAdapter(mGuidanceCourseAdapter);

    }

    /**
     * 点击返回
     */
    @Event(type = View.OnClickListener.class,
            value = R.id.rl_bac)
    private void onClickBack(View view){onBackPressed();}

    /**
     * 点击预约
     */
    @Event(type = View.OnClickListener.class,
            value = R.id.tv_course_order)
    private void onClickOrder(View view){
        // Request code 0 is the only one onActivityResult handles; the picker is expected to
        // return the chosen child as the "KidId" extra.
        startActivityForResult(new Intent(this, KidBuyListActivity.class), 0);
    }

    /**
     * 预约弹窗
     */
    private void DialogOrder(){

        // DialogOrder is reached from onActivityResult, so this skips showing a window for an
        // activity that is already closing.
        if (!isFinishing()) {

            final AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this).create();
            alertDialog.setCanceledOnTouchOutside(false);
            // show() comes before setContentView because the AlertDialog installs its own content
            // when first shown; the custom layout set afterwards replaces it, and findViewById
            // then finds its views.
            alertDialog.show();
            Window mWindow = alertDialog.getWindow();
            // Transparent window background so only the dialog_course_order layout's own
            // background is visible.
            mWindow.setBackgroundDrawableResource(android.R.color.transparent);
            mWindow.setContentView(R.layout.dialog_course_order);
            mWindow.setGravity(Gravity.CENTER);
            mWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);// 设置窗口大小
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);// 允许弹窗内输入法弹出
            // Requests the soft keyboard to show when the dialog takes focus.
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            TextView tv_course_cancel = (TextView) mWindow.findViewById(R.id.tv_course_cancel);
            tv_course_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            TextView tv_course_buy = (TextView) mWindow.findViewById(R.id.tv_course_buy);
            tv_course_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the confirm dialog first leaves the progress dialog from ProductBuy
                    // as the only one on screen.
                    alertDialog.dismiss();
                    ProductBuy();
                }
            });

        }

    }

    /**
     * 提交订单（课程）
     */
    private void ProductBuy(){
        // dialog is inherited from BaseActivity; it is shown for the whole request and dismissed
        // in onFinished, which xUtils calls after success, error or cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this,
                "http://api.example/Client");
        mRequestParams.addQueryStringParameter("service",
                "Product_ProductInfo.AddGuidanceOrder");
        mRequestParams.addQueryStringParameter("product_identity",
                CourseId);
        mRequestParams.addQueryStringParameter("student_identity",
                KidId);

        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                Log.d(TAG,result.toString());
                AnalysisData(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failure only shows a fixed toast; onFinished still hides the
                // progress dialog.
                ex.printStackTrace();
                Toast.makeText(GuidanceCourseActivity.this, "预约失败，请稍后重试",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }

            /**
             * 解析数据
             * @param result
             */
            private void AnalysisData(JSONObject result){

                try {
                    // Two levels of status: ret 200 means the call went through and data.code 0
                    // means the order was accepted; both code branches toast data.msg, any other
                    // ret toasts the top-level msg, and a missing key only prints the
                    // JSONException with no toast.
                    switch (result.getInt("ret")){
                        case 200://请求成功
                            JSONObject mJsonData = result.getJSONObject("data");

                            if (mJsonData.getInt("code") == 0) {//获取成功
                                mJsonData.getJSONObject("info");
                                Toast.makeText(GuidanceCourseActivity.this, mJsonData.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(GuidanceCourseActivity.this, mJsonData.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            Toast.makeText(GuidanceCourseActivity.this, result.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 with RESULT_OK acts; a cancelled picker leaves KidId unchanged and
        // shows no dialog.
        switch (requestCode){
            case 0://预约选择孩子
                switch (resultCode){
                    case RESULT_OK:
                        KidId = data.getStringExtra("KidId");
                        DialogOrder();
                        break;
                }
                break;
        }

    }

}
