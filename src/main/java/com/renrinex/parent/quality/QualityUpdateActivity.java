/*
 * Records one quality evaluation entry (student, category, time, description and optional images)
 * and posts it. onCreate prepares the form and fetches the category list. For parents the student
 * comes from preferences; for teachers it comes from a picker result. mStudentIdArray, mQualityId
 * and the remark drive both the submit button's colour in BtnColor and the checks in onClickGo.
 * Photos are uploaded one at a time as they are picked, and the returned entries gather in
 * mEnclosureList ahead of a trailing add slot; postQuality sends their URLs as a comma list and
 * returns RESULT_OK on success.
 */
package com.renrinex.parent.quality;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.model.EnclosureInfo;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.quality.adapter.QualityUpdateEnclosureAdapter;
import com.renrinex.parent.quality.model.QualityTypeOptionModel;
import com.renrinex.parent.student.StudentClassesActivity;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 录入综合素质
 */
@ContentView(R.layout.activity_quality_update)
public class QualityUpdateActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_quality_student)
    private AppCompatTextView tv_quality_student;
    @ViewInject(R.id.tv_quality_type)
    private AppCompatTextView tv_quality_type;
    @ViewInject(R.id.tv_quality_time)
    private AppCompatTextView tv_quality_time;
    @ViewInject(R.id.edit_quality_remark)
    private AppCompatEditText edit_quality_remark;
    @ViewInject(R.id.img_quality_enclosure)
    private SimpleDraweeView img_quality_enclosure;
    @ViewInject(R.id.ryr_quality_enclosure)
    private RecyclerView ryr_quality_enclosure;
    @ViewInject(R.id.tv_quality_go)
    private AppCompatTextView tv_quality_go;

    /**
     * Grid adapter over mEnclosureList; it is notified after each upload or removal.
     */
    private QualityUpdateEnclosureAdapter mQualityUpdateEnclosureAdapter;
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
    /**
     * Comma-joined student ids; empty until a parent's child is read from preferences or a teacher
     * returns from the picker, and checked before submitting.
     */
    private String mStudentIdArray = "";
    /**
     * Id of the chosen category; empty means none is chosen yet.
     */
    private String mQualityId = "";
    /**
     * Categories from getQualityType, handed to the options picker each time it opens.
     */
    private ArrayList<QualityTypeOptionModel> mOptionList = new ArrayList<>();
    /**
     * Image entries followed by one blank placeholder that the grid shows as the add slot.
     */
    private ArrayList<EnclosureInfo> mEnclosureList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle saveData) {
        super.onCreate(saveData);
        showUI();
        getQualityType();
    }

    /**
     * UI初始化
     */
    private void showUI() {
        tv_bar_title.setText("综合素质评价录入");
        // Nothing is preset for teachers; their students are chosen later through onClickStudent.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {

        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {
            // A parent's own child is the only student, so its id and name come straight from
            // preferences.
            mStudentIdArray = mSharedPreferences.getString("_Student_Id", "");
            tv_quality_student.setText(mSharedPreferences.getString("_Student_Name", ""));
        }

        // Every edit re-evaluates whether the submit button looks active.
        edit_quality_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                BtnColor();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The blank entry must stay last: uploads insert before it, and postQuality skips it
        // because its URL is empty.
        mEnclosureList.add(new EnclosureInfo("", ""));
        // Four tiles per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        ryr_quality_enclosure.setLayoutManager(gridLayoutManager);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(10, 10, ContextCompat.getColor(this, R.color.bg_white));
        ryr_quality_enclosure.addItemDecoration(spacesItemDecoration);
        mQualityUpdateEnclosureAdapter = new QualityUpdateEnclosureAdapter(mEnclosureList, this);
        ryr_quality_enclosure.setAdapter(mQualityUpdateEnclosureAdapter);

        mQualityUpdateEnclosureAdapter.setOnItemClickListener(new QualityUpdateEnclosureAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                EnclosureInfo enclosureInfo = mEnclosureList.get(position);
                // Only the blank add slot opens the picker; taps on uploaded images do nothing
                // here.
                if (enclosureInfo.getImageUrl().equals("") && enclosureInfo.getImagePath().equals("")) {
                    PhotoPicker
                            .builder()
                            .setPhotoCount(1)  //设置选择张数
                            .setShowCamera(true) //显示拍照按钮
                            .setPreviewEnabled(true) //设置预览功能
                            .start(QualityUpdateActivity.this, PhotoPicker.REQUEST_CODE);
                }
            }

            @Override
            public void onRemove(int position) {
                // Removes by adapter position and redraws the whole grid.
                mEnclosureList.remove(position);
                mQualityUpdateEnclosureAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 返回键
     *
     * @param view
     */
    @Event(value = R.id.tv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        this.onBackPressed();
    }

    /**
     * 学生选择
     * @param view
     */
    @Event(value = R.id.rel_quality_student, type = View.OnClickListener.class)
    private void onClickStudent(View view) {
        // Teachers pick students in StudentClassesActivity; for parents the child is preset, so
        // the tap does nothing.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            StudentClassesActivity.goUI(QualityUpdateActivity.this, "studentlist", "Result");
        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {

        }
    }

    /**
     * 类型选择
     *
     * @param view
     */
    @Event(value = R.id.rel_quality_type, type = View.OnClickListener.class)
    private void onClickType(View view) {
        showTypePickerView();
    }

    /**
     * 时间选择
     *
     * @param view
     */
    @Event(value = R.id.rel_quality_time, type = View.OnClickListener.class)
    private void onClickTime(View view) {
        ShowTimePickerView();
    }

    /**
     * 附件选择
     *
     * @param view
     */
    @Event(value = R.id.tv_quality_data, type = View.OnClickListener.class)
    private void onClickEnclosure(View view) {
        // Opens the same one-photo picker as the add slot, and the result comes back through
        // onActivityResult.
        PhotoPicker
                .builder()
                .setPhotoCount(1)  //设置选择张数
                .setShowCamera(true) //显示拍照按钮
                .setPreviewEnabled(true) //设置预览功能
                .start(QualityUpdateActivity.this, PhotoPicker.REQUEST_CODE);
    }

    /**
     * 类型数据列表
     */
    private void showTypePickerView() {// 弹出选择器

        // The picker returns indexes into mOptionList; the guard stops a pick past its end, as
        // when categories have not loaded and the list is empty.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options1 >= mOptionList.size()) {
                    return;
                }
                // Keeps the id for submission and shows the label on screen.
                mQualityId = mOptionList.get(options1).getId();
                tv_quality_type.setText(mOptionList.get(options1).getPickerViewText());
                BtnColor();
            }
        }).setTitleText("选择类型")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black)) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // The list is bound each time the picker opens, so categories that arrive later show up on
        // the next opening.
        pvOptions.setPicker(mOptionList);//添加数据
        pvOptions.show();
    }

    /**
     * 时间开始选择
     */
    private void ShowTimePickerView() {// 弹出时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Seconds are hidden in the picker and always written as 00, so a pick of 14:05 is
                // shown as "... 14:05:00".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                tv_quality_time.setText(sdf.format(date));
                BtnColor();
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})// 年月日时分，不显示秒
                .setTitleText("发生时间")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black)) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvTime.show();
    }

    /**
     * 综合素质类型获取
     */
    private void getQualityType() {
        // Runs without the loading dialog, which is why onFinish has nothing to close.
        HashMap<String, String> map = new HashMap<>();
        String url = "";
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_Evaluate.GetChildCategorys");
            url = BaseApplication.Teacher_App_Url;
        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {
            // Parents also send the student number, read from the same preference key as the
            // preset student id.
            map.put("service", "Parents_Evaluate.GetChildCategorys");
            url = BaseApplication.Parent_App_Url;
            map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        NetUtils.post(this, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONObject info = jsonObject.getJSONObject("info");
                    JSONArray items = info.getJSONArray("items");
                    // Each item becomes one option holding its id and its title as name, in server
                    // order; a parse error keeps the options added so far.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject itemsJSONObject = items.getJSONObject(i);
                        QualityTypeOptionModel model = new QualityTypeOptionModel();
                        model.setId(itemsJSONObject.getString("id"));
                        model.setName(itemsJSONObject.getString("title"));
                        mOptionList.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 按钮颜色改变
     */
    private void BtnColor() {
        // Blue only when student, category and remark are all set; the time is not part of this
        // check.
        if (!mStudentIdArray.equals("") && !mQualityId.equals("") && !edit_quality_remark.getText().toString().equals("")) {
            tv_quality_go.setBackgroundResource(R.drawable.btn_blue);
        } else {
            tv_quality_go.setBackgroundResource(R.drawable.btn_ash);
        }
    }

    /**
     * 提交
     */
    @Event(value = R.id.tv_quality_go, type = View.OnClickListener.class)
    private void onClickGo(View view) {
        // Same three conditions as BtnColor, checked in order so the first missing one is
        // reported.
        if (mStudentIdArray.equals("")) {
            Toast.makeText(this, "请选择学生", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mQualityId.equals("")) {
            Toast.makeText(this, "请选择类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (edit_quality_remark.getText().toString().equals("")) {
            Toast.makeText(this, "请输入描述", Toast.LENGTH_SHORT).show();
            return;
        }
        postQuality();
    }

    /**
     * 提交录入内容
     */
    private void postQuality() {
        // The dialog cannot be dismissed by touching outside while the request runs.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> map = new HashMap<>();
        String url = "";
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_Evaluate.Create");
            url = BaseApplication.Teacher_App_Url;
        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {
            map.put("service", "Parents_Evaluate.Create");
            url = BaseApplication.Parent_App_Url;
            map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        // student_id may hold several ids joined by commas when a teacher picked more than one.
        map.put("student_id", mStudentIdArray);
        map.put("category_id", mQualityId);
        // The time is taken from the text view as shown and is not checked before submitting.
        map.put("happen_time", tv_quality_time.getText().toString());
        map.put("content", edit_quality_remark.getText().toString());
        // Collects the server URLs of uploaded images; the blank slot and any entry with an empty
        // URL are skipped, so two uploads u1 and u2 give "u1,u2" after the trailing comma is
        // removed.
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<mEnclosureList.size();i++){
            if (!mEnclosureList.get(i).getImageUrl().equals("")) {
                sb.append(mEnclosureList.get(i).getImageUrl());
                sb.append(",");
            }
        }
        if (sb.length() != 0)
            sb.deleteCharAt(sb.length() - 1);
        map.put("imgs", sb.toString());
        NetUtils.post(this, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    QualityUpdateActivity.this.setResult(RESULT_OK);
                    // Finishing right after setResult hands RESULT_OK back to the caller.
                    QualityUpdateActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed is reported to the user and the screen stays
                    // open.
                    Toast.makeText(x.app(), "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 上传文件
     *
     * @param mImagePath
     */
    private void uploadFile(final String mImagePath) {
        // The file is checked first, so no dialog or request starts for a missing path.
        File mFile = new File(mImagePath);
        if (!mFile.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, File> map = new HashMap<>();
        // The file goes in a single multipart field named uploadedfile_1.
        map.put("uploadedfile_1", mFile);

        String uploadUrl = "";
        // Only teacher and parents have an upload URL; any other type leaves it empty.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            uploadUrl = BaseApplication.Teacher_File_Url;
        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {
            uploadUrl = BaseApplication.Parent_File_Url;
        }
        NetUtils.postFile(this, uploadUrl, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    // Only the first element of data is kept; an empty array adds nothing and
                    // shows no message.
                    if (dataArray.length() != 0) {
                        // Inserting at size-1 keeps the blank add slot last: with [a, blank] the
                        // new entry lands at index 1, giving [a, new, blank]; it stores the local
                        // path and the first returned data entry.
                        mEnclosureList.add(mEnclosureList.size() - 1, new EnclosureInfo(mImagePath, dataArray.getString(0)));
                        mQualityUpdateEnclosureAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(x.app(), "上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 carries id and name lists, which are joined into comma strings: ids
            // 11 and 12 with names A and B give "11,12" and "A,B". The name list is read at every
            // index of the id list.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> StudentIdList = new ArrayList<>();
                    ArrayList<String> StudentNameList = new ArrayList<>();
                    StudentIdList.addAll(data.getStringArrayListExtra("StudentIdList"));
                    StudentNameList.addAll(data.getStringArrayListExtra("StudentNameList"));
                    StringBuffer idSb = new StringBuffer();
                    StringBuffer nameSb = new StringBuffer();
                    for (int i = 0; i < StudentIdList.size(); i++) {
                        idSb.append(StudentIdList.get(i) + ",");
                        nameSb.append(StudentNameList.get(i) + ",");
                    }
                    // Trailing commas are dropped only when something was picked; an empty pick
                    // clears the selection and the shown names.
                    if (StudentIdList.size() > 0) {
                        idSb.deleteCharAt(idSb.length() - 1);
                        nameSb.deleteCharAt(nameSb.length() - 1);
                    }
                    mStudentIdArray = idSb.toString();
                    tv_quality_student.setText(nameSb.toString());
                    BtnColor();
                }
                break;
            // Only the first selected photo is used, matching the count of 1 set on the picker;
            // its absolute path is uploaded straight away.
            case PhotoPicker.REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        File file = new File(selectedPhotos.get(0));
                        Uri imageUri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            // 清单文件中配置的authorities
                            imageUri = FileProvider.getUriForFile(this, "com.renrinex.parent.fileprovider", file);
                        } else {
                            imageUri = Uri.fromFile(file);
                        }
                        uploadFile(file.getAbsolutePath());
                    }
                }
                break;
        }
    }

    /**
     * Opened with request code 0; the caller receives RESULT_OK after a successful submit.
     */
    public static void goUI(Activity mActivity) {
        Intent intent = new Intent(mActivity, QualityUpdateActivity.class);
        mActivity.startActivityForResult(intent, 0);
    }
}
