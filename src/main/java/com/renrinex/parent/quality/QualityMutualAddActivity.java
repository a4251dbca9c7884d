/*
 * Screen where a teacher fills in a student mutual-evaluation activity and posts it to the teacher
 * service. On creation it fetches the class list into mClassesOptionList. Picking a class stores
 * its id, clears any chosen count and rebuilds the count options from that class's size. Each
 * picker callback and the title watcher call BtnColor to recolour the submit button, while
 * onClickGo does the real checks before postQualityMutual sends the form. A successful post
 * returns RESULT_OK to the activity that opened this one through goUI.
 */
package com.renrinex.parent.quality;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.quality.model.QualityClassesOptionModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * showUI uses the injected views right after super.onCreate, so they must already be bound from
 * this layout by then.
 */
@ContentView(R.layout.activity_quality_mutual_add)
public class QualityMutualAddActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_mutual_time_start)
    private AppCompatTextView tv_mutual_time_start;

    @ViewInject(R.id.tv_mutual_time_end)
    private AppCompatTextView tv_mutual_time_end;

    @ViewInject(R.id.tv_mutual_classes)
    private AppCompatTextView tv_mutual_classes;

    @ViewInject(R.id.tv_mutual_num)
    private AppCompatTextView tv_mutual_num;

    @ViewInject(R.id.edit_mutual_title)
    private AppCompatEditText edit_mutual_title;

    @ViewInject(R.id.tv_quality_go)
    private AppCompatTextView tv_quality_go;

    @ViewInject(R.id.rgroup_mutual_help)
    private RadioGroup rgroup_mutual_help;

    @ViewInject(R.id.rbtn_mutual_help_yes)
    private AppCompatRadioButton rbtn_mutual_help_yes;

    @ViewInject(R.id.rbtn_mutual_help_no)
    private AppCompatRadioButton rbtn_mutual_help_no;

    @ViewInject(R.id.lin_mutual_num)
    private LinearLayout lin_mutual_num;

    /**
     * Classes from the server, filled by getClassesList. The list is empty until that reply
     * arrives, so the class picker can open with no rows.
     */
    private ArrayList<QualityClassesOptionModel> mClassesOptionList = new ArrayList<>();
    /**
     * Id of the picked class, sent as org_id. It stays empty until a class is chosen and is set
     * together with the class label, so a non-empty label means an id is present.
     */
    private String mClassesId = "";
    /**
     * Count choices for the picked class, held as strings and rebuilt on every class pick;
     * ShowClassesPickerView shows how they are derived.
     */
    private ArrayList<String> mClassesNumOptionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
        // This is the only fetch of the class list, so a failed request leaves the class picker
        // empty for as long as this screen stays open.
        getClassesList();
    }

    //返回
    @Event(value = R.id.iv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();

    }

    //选择班级
    @Event(value = R.id.tv_mutual_classes, type = View.OnClickListener.class)
    private void onClickClasses(View view) {
        ShowClassesPickerView();
    }

    //选择互评人数
    @Event(value = R.id.tv_mutual_num, type = View.OnClickListener.class)
    private void onClickNum(View view) {
        ShowClassesNumPickerView();
    }

    //开始时间
    @Event(value = R.id.tv_mutual_time_start, type = View.OnClickListener.class)
    private void onClickTimeStart(View view) {
        ShowTimeStartPickerView();
    }

    //结束时间
    @Event(value = R.id.tv_mutual_time_end, type = View.OnClickListener.class)
    private void onClickTimeEnd(View view) {
        ShowTimeEndPickerView();
    }

    //提交
    @Event(value = R.id.tv_quality_go, type = View.OnClickListener.class)
    private void onClickGo(View view) {
        // Checks run in screen order and stop at the first gap, so at most one toast shows per
        // tap.
        if (edit_mutual_title.getText().toString().equals("")) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tv_mutual_classes.getText().toString().equals("")) {
            Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
            return;
        }
        // The count is needed only when teacher help is off. With help on and both times set, the
        // form posts at once. With help off and a count of "3", it also passes. With help off and
        // no count, the choose-count toast shows and the times are never checked.
        if (rbtn_mutual_help_yes.isChecked() || !tv_mutual_num.getText().toString().equals("")) {
            if (tv_mutual_time_start.getText().toString().equals("")) {
                Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                return;
            }
            if (tv_mutual_time_end.getText().toString().equals("")) {
                Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                return;
            }
            postQualityMutual();
        } else {
            Toast.makeText(this, "请选择互评人数", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    //请求互评添加接口
    private void postQualityMutual() {
        // The dialog cannot be dismissed by an outside touch; it is closed in onFinish.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Teacher_Evaluate.PublishActivity");
        map.put("title", edit_mutual_title.getText().toString());
        // With help on, allow_user_type is "1" and no set_number is sent. With help off, it is "0"
        // and the chosen count text, such as "3", goes along.
        if (rbtn_mutual_help_yes.isChecked()) {
            map.put("allow_user_type", "1");
        } else {
            map.put("allow_user_type", "0");
            map.put("set_number", tv_mutual_num.getText().toString());
        }
        map.put("org_id", mClassesId);
        // Times are sent as the labels show them, already in the yyyy-MM-dd HH:mm:00 form the
        // pickers write; start and end are not compared here.
        map.put("start_time", tv_mutual_time_start.getText().toString());
        map.put("end_time", tv_mutual_time_end.getText().toString());

        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject json = new JSONObject(obj.toString());
                    // The server's msg is shown with the application context, so the toast
                    // outlives this activity as it finishes.
                    Toast.makeText(x.app(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    // RESULT_OK reaches the opener, which started this screen through goUI. If the
                    // reply is not JSON or lacks msg, the exception is logged and the screen stays
                    // open.
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String str) {
                Toast.makeText(x.app(), str, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    private void showUI() {
        tv_bar_title.setText("学生互评设置");
        // Each title edit recolours the submit button; the other two watcher methods are left
        // empty.
        edit_mutual_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                BtnColor();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        rgroup_mutual_help.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rbtn_mutual_help_yes:
                        lin_mutual_num.setVisibility(View.GONE);
                        break;
                    case R.id.rbtn_mutual_help_no:
                        // The count row appears only once a class is chosen, since the count
                        // options come from that class; otherwise the next class pick shows it.
                        if (!tv_mutual_classes.getText().toString().equals("")) {
                            lin_mutual_num.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                BtnColor();
            }
        });
    }

    /**
     * Greys the submit button while a needed field is blank and turns it blue once all are filled;
     * the count is needed only when help is off. This only changes the look, and onClickGo still
     * checks every field itself.
     */
    private void BtnColor() {
        if (rbtn_mutual_help_yes.isChecked()) {
            if (edit_mutual_title.getText().toString().equals("") || tv_mutual_classes.getText().toString().equals("") || tv_mutual_time_start.getText().toString().equals("") || tv_mutual_time_end.getText().toString().equals("")) {
                tv_quality_go.setBackgroundResource(R.drawable.btn_ash);
            } else {
                tv_quality_go.setBackgroundResource(R.drawable.btn_blue);
            }
        } else {
            if (edit_mutual_title.getText().toString().equals("") | tv_mutual_classes.getText().toString().equals("") || tv_mutual_num.getText().toString().equals("") || tv_mutual_time_start.getText().toString().equals("") || tv_mutual_time_end.getText().toString().equals("")) {
                tv_quality_go.setBackgroundResource(R.drawable.btn_ash);
            } else {
                tv_quality_go.setBackgroundResource(R.drawable.btn_blue);
            }
        }
    }

    private void ShowTimeStartPickerView() {// 弹出选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The type array hides the seconds column and the pattern writes a literal 00, so
                // picking 9:05 gives a value ending in 09:05:00.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");

                tv_mutual_time_start.setText(sdf.format(date));
                BtnColor();
            }



        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setTitleText("开始时间")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();

        pvTime.show();
    }

    private void ShowTimeEndPickerView() {// 弹出选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");

                // Uses the same format as the start time, and the end is not checked against the
                // start.
                tv_mutual_time_end.setText(sdf.format(date));
                BtnColor();
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setTitleText("结束时间")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();

        pvTime.show();
    }

    private void ShowClassesPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options1 >= mClassesOptionList.size()) {
                    // A selection index outside the list, as when the class list has not arrived
                    // yet, picks nothing.
                    return;
                }
                mClassesId = mClassesOptionList.get(options1).getId();
                tv_mutual_classes.setText(mClassesOptionList.get(options1).getPickerViewText());
                // A new class makes the earlier count meaningless, so the count is cleared and
                // must be chosen again.
                tv_mutual_num.setText("");
                if (rbtn_mutual_help_yes.isChecked()) {
                    lin_mutual_num.setVisibility(View.GONE);
                } else {
                    lin_mutual_num.setVisibility(View.VISIBLE);
                }
                mClassesNumOptionList.clear();
                // Counts run from 1 to size minus 1, because index 0 is skipped and the loop stops
                // before getNum. A class of 5 gives "1", "2", "3" and "4"; a class of 1 or 0 gives
                // no choices.
                for (int i = 0; i < mClassesOptionList.get(options1).getNum(); i++) {
                    if (i != 0) {
                        mClassesNumOptionList.add(String.valueOf(i));
                    }
                }
                BtnColor();
            }
        })
                .setTitleText("选择班级")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        // The current list is handed over each time the picker opens, so classes that arrive after
        // an earlier open show up on the next one.
        pvOptions.setPicker(mClassesOptionList);
        pvOptions.show();
    }

    private void ShowClassesNumPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options1 >= mClassesNumOptionList.size()) {
                    return;
                }
                tv_mutual_num.setText(mClassesNumOptionList.get(options1));
                BtnColor();
            }
        })
                .setTitleText("互评人数")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        // If this opens before any class pick, the list is empty and the guard above ignores the
        // selection.
        pvOptions.setPicker(mClassesNumOptionList);
        pvOptions.show();
    }

    /**
     * Posts for the class list and appends each entry's id, name and class_number without clearing
     * the list first; it is called only from onCreate.
     */
    private void getClassesList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Teacher_Class.GetClassList");
        map.put("data_type", "studentlist");
        map.put("class_number", "1");
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject json = new JSONObject(obj.toString());
                    // A missing info or class_list key, or a malformed entry, throws into the
                    // catch; classes parsed before the bad entry stay in the list.
                    JSONObject jsonInfo = json.getJSONObject("info");
                    JSONArray jsonArray = jsonInfo.getJSONArray("class_list");
                    int pos = mClassesOptionList.size();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonClasses = jsonArray.getJSONObject(i);
                        QualityClassesOptionModel cla = new QualityClassesOptionModel();
                        cla.setId(jsonClasses.getString("id"));
                        cla.setName(jsonClasses.getString("name"));
                        cla.setNum(jsonClasses.getInt("class_number"));
                        mClassesOptionList.add(cla);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String str) {
                Toast.makeText(x.app(), str, Toast.LENGTH_SHORT).show();
            }

            // Nothing needs dismissing here, since this request shows no dialog.
            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 启动当前Activity
     *
     * @param mContext 上下文
     */
    public static void goUI(Activity mContext) {
        // Request code 0 lets the caller's onActivityResult receive RESULT_OK after a successful
        // post.
        Intent intent = new Intent(mContext, QualityMutualAddActivity.class);
        mContext.startActivityForResult(intent, 0);
    }
}
