/*
 * Lets a teacher nudge each category score of one student, whose number comes from the "StudentId"
 * extra, and submit the changes. getQualityScore builds one row per server item with a seek bar in
 * 0.1 steps whose starting position means no change. mList and mScoreList grow together, so index
 * i in each refers to the same category, and both countScore and the submit step rely on that
 * pairing. countScore sums the displayed scores into a total label. postQualityScoreUpdate sends
 * each category's difference from its original score and, on success, returns RESULT_OK and
 * finishes.
 */
package com.renrinex.parent.quality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_quality_score_update)
public class QualityScoreUpdateActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.lin_quality_score)
    private LinearLayout lin_quality_score;

    @ViewInject(R.id.tv_quality_total)
    private AppCompatTextView tv_quality_total;

    /**
     * Raw server items in display order, each carrying the original total_cate and the adjust
     * bounds.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();

    /**
     * Score labels in the same order as mList; their text is the current adjusted score and must
     * always parse as a float.
     */
    private ArrayList<AppCompatTextView> mScoreList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showIU();

        //获取数据
        getQualityScore();
    }

    private void showIU() {
        tv_bar_title.setText("综合素质评价");
    }

    @Event(value = R.id.bt_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.tv_quality_update, type = View.OnClickListener.class)
    private void onClickUpdate(View view) {
        postQualityScoreUpdate();
    }

    /**
     * 获取数据
     */
    private void getQualityScore() {
        // The dialog stays up until onFinish dismisses it, and taps outside it cannot dismiss it.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> maps = new HashMap<>();
        maps.put("service", "Teacher_Evaluate.GetAdjustAnalyse");
        maps.put("student_number", getIntent().getStringExtra("StudentId"));
        NetUtils.post(this, BaseApplication.Teacher_App_Url, maps, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object strResult) {
                try {
                    JSONObject result = new JSONObject(strResult.toString()).getJSONObject("info");
                    JSONArray mArr = result.getJSONArray("items");
                    for (int i = 0; i < mArr.length(); i++) {
                        final JSONObject mItems = mArr.getJSONObject(i);
                        // Each item needs an "adjust" object with min, max and cate_id; a missing
                        // one aborts the loop, leaving only the rows built so far.
                        final JSONObject adjust = mItems.getJSONObject("adjust");
                        mList.add(mItems);
                        View view = LayoutInflater.from(QualityScoreUpdateActivity.this).inflate(R.layout.item_quality_score_update, lin_quality_score, false);
                        AppCompatTextView tv_quality_title = view.findViewById(R.id.tv_quality_title);
                        final AppCompatTextView tv_quality_score = view.findViewById(R.id.tv_quality_score);
                        mScoreList.add(tv_quality_score);
                        AppCompatSeekBar sbar_quality = view.findViewById(R.id.sbar_quality);
                        AppCompatTextView tv_quality_min_score = view.findViewById(R.id.tv_quality_min_score);
                        AppCompatTextView tv_quality_max_score = view.findViewById(R.id.tv_quality_max_score);
                        tv_quality_title.setText(mItems.getString("title"));
                        tv_quality_score.setText(mItems.getString("total_cate"));
                        tv_quality_min_score.setText(adjust.getString("min") + "分");
                        tv_quality_max_score.setText(adjust.getString("max") + "分");
                        // Each seek bar step is 0.1 point, so min -5 and max 5 give a maximum of
                        // 100 steps.
                        sbar_quality.setMax((int) ((Float.parseFloat(adjust.getString("max")) - Float.parseFloat(adjust.getString("min"))) * 10));
                        // The zero-adjustment position: min -5 gives 50, so the original score
                        // sits at the middle of that range.
                        final int mProgress = (int) ((0 - Float.parseFloat(adjust.getString("min"))) * 10);
                        sbar_quality.setProgress(mProgress);
                        sbar_quality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                try {
                                    // Adds the offset from the zero position in tenths; for
                                    // example total_cate 80 and progress 65 with mProgress 50
                                    // gives 81.5.
                                    float mScore = Float.parseFloat(mItems.getString("total_cate")) + Float.valueOf((progress - mProgress) / 10F);
                                    BigDecimal decimal = new BigDecimal(mScore);
                                    // Rounding mode 4 is ROUND_HALF_UP, so 81.5 displays as
                                    // "81.50" and float noise is trimmed to two decimals.
                                    tv_quality_score.setText(String.valueOf(decimal.setScale(2, 4)));
                                    // Recomputes the total on every change so the summary follows
                                    // the seek bar live.
                                    countScore();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                        lin_quality_score.addView(view);
                    }
                    // Computes the first total once all rows exist, since no seek bar change has
                    // fired yet.
                    countScore();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String strErr) {
                Toast.makeText(x.app(), strErr, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 计算总分
     */
    private void countScore() {
        float mTotal = 0;
        for (int i = 0; i < mScoreList.size(); i++) {
            // Each label text must parse as a float, so a non-numeric total_cate from the server
            // throws here.
            mTotal += Float.parseFloat(mScoreList.get(i).getText().toString());
        }
        BigDecimal decimal = new BigDecimal(mTotal);
        // floatValue drops trailing zeros, so the total shows as 161.5 rather than 161.50.
        tv_quality_total.setText("综合分值：" + decimal.setScale(2, 4).floatValue());
    }

    /**
     * 提交数据更新
     */
    private void postQualityScoreUpdate() {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> maps = new HashMap<>();
        maps.put("service", "Teacher_Evaluate.SubmitAdjustAnalyse");
        maps.put("student_number", getIntent().getStringExtra("StudentId"));
        // Builds "cate_id,diff" pairs joined by "#", for example "3,1.5#4,-0.5"; an item that
        // fails to parse is left out.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < mList.size(); i++) {
            try {
                JSONObject items = mList.get(i);
                // Difference between the displayed and original score; an untouched item sends
                // 0.0.
                float mDiff = Float.parseFloat(mScoreList.get(i).getText().toString()) - Float.parseFloat(items.getString("total_cate"));
                BigDecimal decimal = new BigDecimal(mDiff);
                buffer.append(mList.get(i).getJSONObject("adjust").getString("cate_id") + "," + decimal.setScale(2, 4).floatValue());
                buffer.append("#");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Removes the trailing "#"; with no items the parameter is an empty string.
        if (buffer.length() != 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        maps.put("update_data", buffer.toString());
        NetUtils.post(this, BaseApplication.Teacher_App_Url, maps, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object strResult) {
                try {
                    JSONObject result = new JSONObject(strResult.toString());
                    Toast.makeText(x.app(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Tells the starting activity, which used request code 0, that the scores
                    // changed so it can reload.
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String strErr) {
                Toast.makeText(x.app(), strErr, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 跳转页面
     *
     * @param context
     * @param mStudentId
     */
    public static void goUI(Activity context, String mStudentId) {
        Intent intent = new Intent(context, QualityScoreUpdateActivity.class);
        intent.putExtra("StudentId", mStudentId);
        // Request code 0 identifies this screen's result to the starting activity.
        context.startActivityForResult(intent, 0);
    }

}
