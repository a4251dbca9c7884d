/*
 * Shows one homework: the subject, the teacher, the time, a four-column grid of images and an
 * entry to the homework page. onCreate either takes every field from the extras when "HomeworkUrl"
 * is present, or posts Information_Service.GetHomeWorkInfo with the stored student number and the
 * id, then fills the same views through ShowHomework. ShowView runs first because it creates the
 * photo adapter that ShowHomework notifies. With a "TaskId" extra, the loaded homework also adds
 * the two detail fragments under lin_task_fragment. mUrl holds the page that the look button opens
 * in WebActivity.
 */
package com.renrinex.parent.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.czone.adapter.CzoneDynamicPhotoAdapter;
import com.renrinex.parent.task.fragment.TaskDetails1Fragment;
import com.renrinex.parent.task.fragment.TaskDetails2Fragment;
import com.renrinex.parent.web.WebActivity;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPreview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 作业详情：科目、老师、布置时间和图片，作业内容在作业页面中查看。
 * The homework list passes the row itself; a message passes only the homework id, and the
 * homework is then loaded. The old home screen's task (its id as "TaskId") also shows its details
 * with the mark state and the teacher's evaluation (TaskDetails1Fragment, TaskDetails2Fragment).
 */
@ContentView(R.layout.activity_task_details)
public class TaskDetailsActivity extends BaseActivity {
    private String TAG = TaskDetailsActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    //科目
    @ViewInject(R.id.tv_task_subject)
    private AppCompatTextView tv_task_subject;
    //老师
    @ViewInject(R.id.tv_task_teacher)
    private AppCompatTextView tv_task_teacher;
    //布置时间
    @ViewInject(R.id.tv_task_time)
    private AppCompatTextView tv_task_time;
    //查看作业
    @ViewInject(R.id.tv_task_look)
    private AppCompatTextView tv_task_look;
    @ViewInject(R.id.ryr_task_photo)
    private RecyclerView ryr_task_photo;

    private CzoneDynamicPhotoAdapter mPhotoAdapter;
    /**
     * The photo adapter and the preview share this list, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<String> mPhotoList = new ArrayList<>();
    /**
     * ShowHomework sets this and hides the look button when it is empty.
     */
    private String mUrl = "";

    /**
     * Only "HomeworkId" is passed, so the homework is loaded from the server.
     */
    public static void goUI(Context context, String openId) {
        context.startActivity(new Intent(context, TaskDetailsActivity.class).putExtra("HomeworkId", openId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // This needs extras: either the homework fields together with HomeworkUrl, or an id.
        Bundle mBundle = getIntent().getExtras();
        // HomeworkUrl marks a caller that passed the whole row: HomeworkSubject, HomeworkTeacher,
        // HomeworkTime, HomeworkUrl and HomeworkPhotos, with the photos as JSON array text.
        if (mBundle.containsKey("HomeworkUrl")) {
            ShowHomework(mBundle.getString("HomeworkSubject"), mBundle.getString("HomeworkTeacher"),
                    mBundle.getString("HomeworkTime"), mBundle.getString("HomeworkUrl"), mBundle.getString("HomeworkPhotos"));
        } else {
            // The old home screen passes the same id as "TaskId".
            GetHomework(mBundle.containsKey("HomeworkId") ? mBundle.getString("HomeworkId") : mBundle.getString("TaskId"));
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_bar_back)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_task_look)
    private void onClickLook(View view) {
        startActivity(new Intent(this, WebActivity.class).putExtra("Url", mUrl));
    }

    private void ShowView() {
        tv_bar_title.setText("作业详情");
        // The grid shows four images per row. With nested scrolling off, the grid scrolls together
        // with its parent instead of on its own.
        ryr_task_photo.setLayoutManager(new GridLayoutManager(this, 4));
        ryr_task_photo.setNestedScrollingEnabled(false);
        mPhotoAdapter = new CzoneDynamicPhotoAdapter(mPhotoList, this);
        ryr_task_photo.setAdapter(mPhotoAdapter);
        mPhotoAdapter.setOnItemClickListener(new CzoneDynamicPhotoAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The preview opens at the tapped image and has no delete button.
                PhotoPreview.builder()
                        .setPhotos(mPhotoList)
                        .setCurrentItem(position)
                        .setShowDeleteButton(false)
                        .start(TaskDetailsActivity.this);
            }

            @Override
            public void onRemove(int position) {

            }
        });
    }

    /**
     * photos is the homework's images_arr as JSON text. An empty url hides the homework page entry.
     */
    private void ShowHomework(String subject, String teacher, String time, String url, String photos) {
        tv_task_subject.setText(subject);
        tv_task_teacher.setText(teacher);
        tv_task_time.setText(time);
        mUrl = url;
        tv_task_look.setVisibility(url.equals("") ? View.GONE : View.VISIBLE);
        mPhotoList.clear();
        try {
            // If photos is not a JSON array, the exception is printed and the grid stays empty,
            // because the list was cleared first. For example, "[\"a.jpg\",\"b.jpg\"]" gives two
            // images.
            JSONArray mPhotoArray = new JSONArray(photos);
            for (int i = 0; i < mPhotoArray.length(); i++) {
                mPhotoList.add(mPhotoArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter already holds mPhotoList, so notifying it is all that is needed to redraw
        // the grid.
        mPhotoAdapter.notifyDataSetChanged();
    }

    private void GetHomework(String homeworkId) {
        SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, BaseApplication.Parent_App_Url);
        mRequestParams.addQueryStringParameter("service", "Information_Service.GetHomeWorkInfo");
        // The student number comes from the stored preferences under "_Student_Id" and is empty
        // when none is stored.
        mRequestParams.addQueryStringParameter("student_number", mSharedPreferences.getString("_Student_Id", ""));
        mRequestParams.addQueryStringParameter("homework_id", homeworkId);
        // signature is computed from the parameters set so far, so it is added after all of them.
        mRequestParams.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(mRequestParams));
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                try {
                    // The reply has two status levels. A ret other than 200 shows the outer msg,
                    // and inside data a code other than 0 shows data.msg. Only ret 200 together
                    // with code 0 shows the homework.
                    if (result.getInt("ret") != 200) {
                        Toast.makeText(TaskDetailsActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject mData = result.getJSONObject("data");
                        if (mData.getInt("code") == 0) {
                            // homework_info carries the same keys as a row of the homework list.
                            JSONObject mHomework = mData.getJSONObject("info").getJSONObject("homework_info");
                            // images_arr is read with getString, so it reaches ShowHomework as
                            // JSON text, just like the list's HomeworkPhotos extra.
                            ShowHomework(mHomework.getString("course"), mHomework.getString("create_user_name"),
                                    mHomework.getString("send_time"), mHomework.getString("open_url"), mHomework.getString("images_arr"));
                            // Only the TaskId path adds the mark and evaluation fragments. Both go
                            // into the same container, in that order, in one commit.
                            if (getIntent().hasExtra("TaskId")) {
                                getSupportFragmentManager().beginTransaction()
                                        .add(R.id.lin_task_fragment, TaskDetails1Fragment.newInstance(mHomework.toString(),
                                                mHomework.getString("mark_status"), mHomework.getString("open_url"), homeworkId))
                                        .add(R.id.lin_task_fragment, TaskDetails2Fragment.newInstance(mHomework.toString(),
                                                mData.getJSONObject("info").getString("evaluate_info")))
                                        .commit();
                            }
                        } else {
                            Toast.makeText(TaskDetailsActivity.this, mData.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A missing key stops at the throw, so views already set keep their values and
                    // the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only printed. The screen stays as ShowView left it, with no
                // message to the user.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
