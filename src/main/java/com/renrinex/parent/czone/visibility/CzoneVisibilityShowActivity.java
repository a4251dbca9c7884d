/*
 * Lets the user choose which teachers, parents and students may see a class-zone item, and returns
 * those choices to the calling screen. onCreate fetches the member list for the class id passed by
 * goUI. It builds one list fragment per role from the teachers, parents and students arrays and
 * pages between them in a ViewPager, with BtnRole keeping the tab icons in step. Tapping the right
 * bar button asks each fragment for its checked members, and each reply arrives through a listener
 * callback that appends ids and names to per-role buffers and sets a per-role flag. Once all three
 * flags are set, the buffers become comma-joined strings in the result intent and the activity
 * finishes.
 */
package com.renrinex.parent.czone.visibility;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.view.sidebar.SortModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_czone_member_show)
public class CzoneVisibilityShowActivity extends BaseActivity implements CzoneVisibilityTeacherFragment.OnFragmentInteractionListener, CzoneVisibilityParentFragment.OnFragmentInteractionListener, CzoneVisibilityStudentFragment.OnFragmentInteractionListener {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;

    @ViewInject(R.id.tv_member_total)
    private AppCompatTextView tv_member_total;

    @ViewInject(R.id.tv_member_detail)
    private AppCompatTextView tv_member_detail;

    @ViewInject(R.id.vp_member)
    private ViewPager vp_member;

    @ViewInject(R.id.img_member_teacher)
    private AppCompatImageView img_member_teacher;

    @ViewInject(R.id.img_member_parent)
    private AppCompatImageView img_member_parent;

    @ViewInject(R.id.img_member_student)
    private AppCompatImageView img_member_student;

    /**
     * Supplies the user type and student number that getMemberList sends.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    /**
     * All three stay null until the member list has been parsed; onClickRight and the pager
     * adapter depend on them.
     */
    private CzoneVisibilityTeacherFragment mCzoneVisibilityTeacherFragment;
    private CzoneVisibilityParentFragment mCzoneVisibilityParentFragment;
    private CzoneVisibilityStudentFragment mCzoneVisibilityStudentFragment;

    /**
     * One id buffer and one name buffer per role; resultVisibilityList adds each value followed by
     * a comma and trims the last comma before sending.
     */
    private StringBuffer mStringBufferVisibilityTeacherId = new StringBuffer();
    private StringBuffer mStringBufferVisibilityTeacherName = new StringBuffer();
    private StringBuffer mStringBufferVisibilityParentsId = new StringBuffer();
    private StringBuffer mStringBufferVisibilityParentsName = new StringBuffer();
    private StringBuffer mStringBufferVisibilityStudentId = new StringBuffer();
    private StringBuffer mStringBufferVisibilityStudentName = new StringBuffer();

    /**
     * Each flag is set when that role's fragment has replied; the result is sent only when all
     * three are true, in whatever order the replies come.
     */
    private boolean isVisibilityTeacher = false;
    private boolean isVisibilityParent = false;
    private boolean isVisibilityStudent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
        getMemberList();
    }

    private void showUI() {
        tv_bar_title.setText("指定人可见");
        tv_bar_right.setText("完成");
        BtnRole(0);
        // A limit of 3 keeps every page alive around whichever page is shown, so all three
        // fragments are created and attached as soon as the adapter is set. A fragment must be
        // attached to hold its listener, or it would never reply to onClickRight.
        vp_member.setOffscreenPageLimit(3);

    }

    @Event(type = View.OnClickListener.class, value = {R.id.ibtn_bar_left})
    private void onClickLeft(View view) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_bar_right})
    private void onClickRight(View view) {
        // Before the member list loads, or if parsing stopped before all three fragments were
        // built, there is nothing to collect, so the tap does nothing.
        if (mCzoneVisibilityTeacherFragment == null || mCzoneVisibilityParentFragment == null || mCzoneVisibilityStudentFragment == null) {
            return;
        }
        // Each call replies through this activity's matching on...FragmentInteraction callback;
        // the result goes out only after the third reply.
        mCzoneVisibilityTeacherFragment.getVisibilityTeacher();
        mCzoneVisibilityParentFragment.getVisibilityParent();
        mCzoneVisibilityStudentFragment.getVisibilityStudent();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.cl_member_teacher})
    private void onClickTeacher(View view) {
        // Tab positions 0, 1 and 2 match the adapter's teacher, parent and student pages; the page
        // listener then updates the icons.
        vp_member.setCurrentItem(0);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.cl_member_parent})
    private void onClickParent(View view) {
        vp_member.setCurrentItem(1);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.cl_member_student})
    private void onClickStudent(View view) {
        vp_member.setCurrentItem(2);
    }

    private void getMemberList() {
        // The dialog comes from the base class and is closed in onFinish; outside touches cannot
        // dismiss it while the request runs.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> params = new HashMap<>();
        String Modules = "";
        // Teachers use the teacher service and URL. Any other user type, including a missing one
        // read as empty, uses the parent service and also sends the stored student number.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            params.put("service", "Teacher_ClassQzone.GetMemberLists");
            Modules = BaseApplication.Teacher_App_Url;
        } else {
            params.put("service", "Information_ClassQzone.GetMemberLists");
            Modules = BaseApplication.Parent_App_Url;
            params.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        params.put("org_id", getIntent().getStringExtra("ClassesId"));
        NetUtils.post(this, Modules, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject obj = new JSONObject(o.toString());
                    // Everything sits under "info"; a desc of abc is shown as (abc).
                    JSONObject info = obj.getJSONObject("info");
                    tv_member_total.setText(info.getString("title"));
                    tv_member_detail.setText("(" + info.getString("desc") + ")");

                    // A missing array key throws, the trace is printed, and fragments not yet
                    // built stay null. A reply without "students", for example, leaves the pager
                    // without an adapter and the done button inert.
                    JSONArray jsonArrayTeacher = info.getJSONArray("teachers");
                    mCzoneVisibilityTeacherFragment = CzoneVisibilityTeacherFragment.newInstance(jsonArrayTeacher.toString());
                    JSONArray jsonArrayParent = info.getJSONArray("parents");
                    mCzoneVisibilityParentFragment = CzoneVisibilityParentFragment.newInstance(jsonArrayParent.toString());
                    JSONArray jsonArrayStudent = info.getJSONArray("students");
                    mCzoneVisibilityStudentFragment =CzoneVisibilityStudentFragment.newInstance(jsonArrayStudent.toString());

                    // The adapter is set only once all three fragments exist, because getItem
                    // hands them out by position.
                    vp_member.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager()));
                    vp_member.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Keeps the tab icons in step with swipes as well as tab taps.
                            BtnRole(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * These three callbacks mark their role as replied before merging the list, so the check at
     * the end of resultVisibilityList sees the current reply.
     */
    @Override
    public void onVisibilityTeacherFragmentInteraction(ArrayList<SortModel> visibilityList) {
        isVisibilityTeacher = true;
        resultVisibilityList(0, visibilityList);
    }

    @Override
    public void onVisibilityParentFragmentInteraction(ArrayList<SortModel> visibilityList) {
        isVisibilityParent = true;
        resultVisibilityList(1, visibilityList);
    }

    @Override
    public void onVisibilityStudentFragmentInteraction(ArrayList<SortModel> visibilityList) {
        isVisibilityStudent = true;
        resultVisibilityList(2, visibilityList);
    }

    /**
     * Type 0, 1 and 2 select the teacher, parent or student buffers and the JSON keys read from
     * each member. The method then sends the result if every role has replied.
     */
    private void resultVisibilityList(int type, ArrayList<SortModel> visibilityList) {
        switch (type) {
            case 0:
                for (int i = 0; i < visibilityList.size(); i++) {
                    SortModel sortModel = visibilityList.get(i);
                    // A member without the id key is skipped after its trace is printed.
                    try {
                        mStringBufferVisibilityTeacherId.append(sortModel.getJsonInfo().getString("teacher_id") + ",");
                        mStringBufferVisibilityTeacherName.append(sortModel.getJsonInfo().getString("user_name") + ",");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                for (int i = 0; i < visibilityList.size(); i++) {
                    SortModel sortModel = visibilityList.get(i);
                    try {
                        mStringBufferVisibilityParentsId.append(sortModel.getJsonInfo().getString("parents_id") + ",");
                        mStringBufferVisibilityParentsName.append(sortModel.getJsonInfo().getString("parents_name") + ",");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                for (int i = 0; i < visibilityList.size(); i++) {
                    SortModel sortModel = visibilityList.get(i);
                    try {
                        mStringBufferVisibilityStudentId.append(sortModel.getJsonInfo().getString("id") + ",");
                        mStringBufferVisibilityStudentName.append(sortModel.getJsonInfo().getString("name") + ",");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // Only the last of the three replies passes this check; earlier ones just fill their
        // buffers.
        if (isVisibilityTeacher && isVisibilityParent && isVisibilityStudent) {
            // Drops the trailing comma: ids 12 and 15 arrive as "12,15," and leave as "12,15". An
            // empty buffer is left alone, since deleteCharAt(-1) would throw. The name buffer is
            // trimmed under the id check because the same loop fills both.
            if (mStringBufferVisibilityTeacherId.length() > 0) {
                mStringBufferVisibilityTeacherId.deleteCharAt(mStringBufferVisibilityTeacherId.length() - 1);
                mStringBufferVisibilityTeacherName.deleteCharAt(mStringBufferVisibilityTeacherName.length() - 1);
            }
            if (mStringBufferVisibilityParentsId.length() > 0) {
                mStringBufferVisibilityParentsId.deleteCharAt(mStringBufferVisibilityParentsId.length() - 1);
                mStringBufferVisibilityParentsName.deleteCharAt(mStringBufferVisibilityParentsName.length() - 1);
            }
            if (mStringBufferVisibilityStudentId.length() > 0) {
                mStringBufferVisibilityStudentId.deleteCharAt(mStringBufferVisibilityStudentId.length() - 1);
                mStringBufferVisibilityStudentName.deleteCharAt(mStringBufferVisibilityStudentName.length() - 1);
            }
            // A role with no checked members yields an empty string in its two extras.
            Intent intent = new Intent();
            intent.putExtra("VisibilityTeacherId", mStringBufferVisibilityTeacherId.toString());
            intent.putExtra("VisibilityParentsId", mStringBufferVisibilityParentsId.toString());
            intent.putExtra("VisibilityStudentId", mStringBufferVisibilityStudentId.toString());

            intent.putExtra("VisibilityTeacherName", mStringBufferVisibilityTeacherName.toString());
            intent.putExtra("VisibilityParentsName", mStringBufferVisibilityParentsName.toString());
            intent.putExtra("VisibilityStudentName", mStringBufferVisibilityStudentName.toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Resets all tab icons to unchecked, then checks the one for page 0, 1 or 2; any other value
     * leaves all three unchecked.
     */
    private void BtnRole(int page) {
        img_member_teacher.setImageResource(R.mipmap.icon_czone_visibility_teacher_unchecked);
        img_member_parent.setImageResource(R.mipmap.icon_czone_visibility_parent_unchecked);
        img_member_student.setImageResource(R.mipmap.icon_czone_visibility_student_unchecked);
        switch (page) {
            case 0:
                img_member_teacher.setImageResource(R.mipmap.icon_czone_visibility_teacher_checked);
                break;
            case 1:
                img_member_parent.setImageResource(R.mipmap.icon_czone_visibility_parent_checked);
                break;
            case 2:
                img_member_student.setImageResource(R.mipmap.icon_czone_visibility_student_checked);
                break;
        }
    }

    /**
     * The count is fixed at 3 to match the tab positions and BtnRole.
     */
    private class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

        public ViewPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            switch (position) {
                case 0:
                    return mCzoneVisibilityTeacherFragment;
                case 1:
                    return mCzoneVisibilityParentFragment;
                case 2:
                    return mCzoneVisibilityStudentFragment;

            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * The caller gets the chosen ids and names back in onActivityResult under requestCode.
     */
    public static void goUI(Activity activity, String ClassesId, int requestCode) {
        Intent intent = new Intent(activity, CzoneVisibilityShowActivity.class);
        intent.putExtra("ClassesId", ClassesId);
        activity.startActivityForResult(intent, requestCode);
    }
}
