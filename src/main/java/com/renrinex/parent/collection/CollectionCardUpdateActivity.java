/*
 * Lets the user enter or edit a name and an identity number for the student stored in shared
 * preferences, and sends them to the parent app server. goUI starts the screen with an Id extra. A
 * non-empty Id makes onCreate fetch the stored record with getCardInfo and fill both fields. Two
 * text watchers call checkPost on every edit, which tints the save button blue only when the name
 * is non-empty and the number is exactly 18 characters. onClickSave applies the same test before
 * postCardInfo submits, and both requests show the inherited progress dialog and dismiss it in
 * onFinish.
 */
package com.renrinex.parent.collection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_collection_card_update)
public class CollectionCardUpdateActivity extends BaseActivity {


    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.edit_collection_card_name)
    private AppCompatEditText edit_collection_card_name;

    @ViewInject(R.id.edit_collection_card_id)
    private AppCompatEditText edit_collection_card_id;

    @ViewInject(R.id.tv_collection_card_save)
    private AppCompatTextView tv_collection_card_save;


    /**
     * Supplies _Student_Id, which is sent as student_number in both requests; a missing key sends
     * an empty string.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showUI();
        
        // Expects the Id extra to be non-null, which goUI always supplies; an empty Id means there
        // is no stored record to load, so the fields start blank.
        if (!getIntent().getStringExtra("Id").equals(""))
            getCardInfo();

    }

    @Event(type = View.OnClickListener.class,
            value = R.id.layout_bar_back)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class,
            value = R.id.tv_collection_card_save)
    private void onClickSave(View view) {
        // This is the same test as checkPost, so a grey button does nothing: for example, a
        // 17-character number skips the request with no message. Change both checks together.
        if (edit_collection_card_name.getText().toString().length() != 0 &&
                edit_collection_card_id.getText().toString().length() == 18) {
            postCardInfo();
        }
    }


    /**
     * 加载UI
     */
    private void showUI() {

        tv_bar_title.setText("身份信息采集");

        // Fires on typed input and also on setText from getCardInfo, so loaded data turns the
        // button blue without any user edit.
        edit_collection_card_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkPost();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edit_collection_card_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkPost();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Only changes the button's background; the click handler repeats the check itself, so the
     * colour is a hint and not a lock.
     */
    private void checkPost() {
        if (edit_collection_card_name.getText().toString().length() != 0
                && edit_collection_card_id.getText().toString().length() == 18) {
            tv_collection_card_save.setBackgroundResource(R.drawable.bg_shadow_blue);
        } else {
            tv_collection_card_save.setBackgroundResource(R.drawable.bg_shadow_gray);
        }
    }

    /**
     * 提交
     */
    private void postCardInfo() {
        // Touch outside is disabled so the user cannot dismiss the progress dialog while the
        // request is in flight.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> _Map = new HashMap<>();
        _Map.put("service", "Parents_Collect.SaveIdCard");
        _Map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        _Map.put("id_name", edit_collection_card_name.getText().toString());
        _Map.put("id_number", edit_collection_card_id.getText().toString());
        // Sent unchanged from the launch extra, so it is empty when the screen was opened without
        // a record.
        _Map.put("id",getIntent().getStringExtra("Id"));

        NetUtils.post(this, BaseApplication.Parent_App_Url, _Map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject _Object = new JSONObject(result.toString());
                    // Shows the server's msg and closes the screen. If the body is not JSON with a
                    // msg string, the exception is only logged and the screen stays open.
                    Toast.makeText(x.app(), _Object.getString("msg"), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                Toast.makeText(x.app(), result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取详情
     */
    private void getCardInfo() {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> _Map = new HashMap<>();
        _Map.put("service", "Parents_Collect.GetIdCard");
        _Map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        _Map.put("id",getIntent().getStringExtra("Id"));
        NetUtils.post(this, BaseApplication.Parent_App_Url, _Map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject _Object = new JSONObject(result.toString());
                    JSONObject _InfoObject = _Object.getJSONObject("info");
                    // Both keys must be present under info; setText here triggers the watchers and
                    // so checkPost.
                    edit_collection_card_name.setText(_InfoObject.getString("id_name"));
                    edit_collection_card_id.setText(_InfoObject.getString("id_number"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                Toast.makeText(x.app(), result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 跳转
     */
    public static void goUI(Context context, String id) {
        // Pass an empty id for a blank form, or an existing record id to load and edit that
        // record.
        Intent _Intent = new Intent(context, CollectionCardUpdateActivity.class);
        _Intent.putExtra("Id",id);
        context.startActivity(_Intent);
    }
}
