/*
 * Voice input screen. It reads the recognizer, the listener chain and the start parameters that
 * the opening screen left in the application object. It then joins the chain to get recognition
 * events and starts listening at once. A final result goes back through setResult and the screen
 * finishes. Cancel and onDestroy both stop recognition, and onDestroy also leaves the chain, which
 * would otherwise keep calling this finished activity.
 */
package com.renrinex.parent.voice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.speech.EventListener;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 语音输入弹窗：用打开页面存入 BaseApplication 的识别器开始识别，识别出结果后以 RESULT_OK 返回，
 * 结果在 "results" 中
 */
@ContentView(R.layout.activity_baidu_asr_digital_dialog)
public class BaiduASRDigitalDialog extends BaseActivity implements EventListener {

    @ViewInject(R.id.tv_asr_status)
    private TextView tv_asr_status;

    private DigitalDialogInput input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        input = ((BaseApplication) getApplicationContext()).getDigitalDialogInput();
        // Joining before start ensures no early event of this recognition is missed.
        input.getListener().addListener(this);
        tv_asr_status.setText("请说话");
        input.getMyRecognizer().start(input.getStartParams());
    }

    @Event(value = R.id.tv_asr_cancel, type = View.OnClickListener.class)
    private void onClickCancel(View view) {
        input.getMyRecognizer().cancel();
        finish();
    }

    /**
     * A final result closes the dialog with every candidate text. An error leaves the dialog open
     * with the error's description.
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        try {
            if (name.equals("asr.partial")) {
                JSONObject json = new JSONObject(params);
                // Partial hypotheses are ignored; only the final_result type closes the screen.
                if (json.getString("result_type").equals("final_result")) {
                    JSONArray array = json.getJSONArray("results_recognition");
                    ArrayList<String> results = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        results.add(array.getString(i));
                    }
                    // All candidates come back in their received order, so two recognised texts
                    // give a two-element "results" list.
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("results", results));
                    finish();
                }
            } else if (name.equals("asr.finish")) {
                JSONObject json = new JSONObject(params);
                // A zero code means recognition ended without error; nothing changes and the
                // screen keeps waiting.
                if (json.getInt("error") != 0) {
                    tv_asr_status.setText(json.getString("desc"));
                }
            }
        } catch (JSONException e) {
            // Missing or malformed fields only print a stack trace, and the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        input.getListener().removeListener(this);
        // Stops a recognition that is still running when the screen closes by back or finish.
        input.getMyRecognizer().cancel();
        super.onDestroy();
    }
}
