/*
 * Shows a class's members on three pages (teachers, parents and students), switched by three icons
 * or by swiping. onCreate sets the title, highlights the first icon, then posts one member
 * request. The request's service name and base URL depend on the stored user type: parents also
 * send the student id, and both send the class id that goUI puts in the intent. On success, the
 * response's title and description fill two labels, and each member array is handed as JSON text
 * to a new page fragment. Only then is the pager adapter set, because getItem returns those
 * fragments. A page listener keeps the icon highlight in step with the visible page, and the
 * progress dialog closes when the request finishes.
 */
package com.renrinex.parent.czone.member;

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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_czone_member_show)
public class CzoneMemberShowActivity extends BaseActivity {

    @ViewInject(R.id.vp_member)
    private ViewPager vp_member;
    @ViewInject(R.id.img_member_teacher)
    private AppCompatImageView img_member_teacher;
    @ViewInject(R.id.img_member_parent)
    private AppCompatImageView img_member_parent;
    @ViewInject(R.id.img_member_student)
    private AppCompatImageView img_member_student;

    @ViewInject(R.id.tv_member_total)
    private AppCompatTextView tv_member_total;
    @ViewInject(R.id.tv_member_detail)
    private AppCompatTextView tv_member_detail;

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // showUI runs first so the icons and pager are ready before the request, whose callbacks
        // touch the same views.
        showUI();
        getMemberList();
    }

    private void showUI() {
        tv_bar_title.setText("空间成员");

        BtnRole(0);

        // With three pages, a limit of 3 keeps every page alive. Swiping away therefore never
        // destroys a fragment's view and makes it parse its list again.
        vp_member.setOffscreenPageLimit(3);
    }

    @Event(value = {R.id.img_bar_left}, type = View.OnClickListener.class)
    private void onClickLeft(View view) {
        onBackPressed();
    }

    @Event(value = R.id.img_member_teacher, type = View.OnClickListener.class)
    private void onClickTeacher(View view) {
        // Only moves the pager. The icon highlight changes through onPageSelected.
        vp_member.setCurrentItem(0);
    }

    @Event(value = R.id.img_member_parent, type = View.OnClickListener.class)
    private void onClickParent(View view) {
        vp_member.setCurrentItem(1);
    }

    @Event(value = R.id.img_member_student, type = View.OnClickListener.class)
    private void onClickStudent(View view) {
        vp_member.setCurrentItem(2);
    }

    private void getMemberList() {
        dialog.show();
        // A tap outside cannot dismiss the dialog while the request runs; onFinish closes it.
        dialog.setCanceledOnTouchOutside(false);

        HashMap<String, String> map = new HashMap<>();
        String url;

        // A missing user type reads as an empty string and takes the parent branch.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {

            map.put("service", "Teacher_ClassQzone.GetMemberLists");
            url = BaseApplication.Teacher_App_Url;

        } else {

            map.put("service", "Information_ClassQzone.GetMemberLists");
            url = BaseApplication.Parent_App_Url;
            // Only the parent request carries the student id, read from storage with an empty
            // default.
            map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));

        }

        // Both branches send the class id from the intent extra that goUI sets.
        map.put("org_id", getIntent().getStringExtra("ClassesId"));

        NetUtils.post(this, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object str) {
                try {
                    // Expects an info object holding title, desc and the teachers, parents and
                    // students arrays. Any missing key throws, and the catch leaves the pager
                    // without an adapter.
                    JSONObject memberObject = new JSONObject(str.toString()).getJSONObject("info");

                    tv_member_total.setText(memberObject.getString("title"));
                    tv_member_detail.setText(memberObject.getString("desc"));

                    JSONArray teacherArray = memberObject.getJSONArray("teachers");
                    // Each array is passed as a string, because the fragment stores it as text in
                    // its arguments.
                    mCzoneMemberTeacherFragment = CzoneMemberTeacherFragment.newInstance(teacherArray.toString());

                    JSONArray parentArray = memberObject.getJSONArray("parents");
                    mCzoneMemberParentFragment = CzoneMemberParentFragment.newInstance(parentArray.toString());

                    JSONArray studentArray = memberObject.getJSONArray("students");
                    mCzoneMemberStudentFragment = CzoneMemberStudentFragment.newInstance(studentArray.toString());

                    // Set only after all three fragments exist, because getItem hands back these
                    // fields.
                    vp_member.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager()));

                    vp_member.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Swipes and icon taps both end up here, which keeps the highlight
                            // matched to the visible page.
                            BtnRole(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // Shown with the application context.
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Resets all three icons to unchecked, then checks the one for the given position. A position
     * outside 0 to 2 leaves all three unchecked.
     */
    private void BtnRole(int position) {
        img_member_teacher.setImageResource(R.mipmap.icon_czone_visibility_teacher_unchecked);
        img_member_parent.setImageResource(R.mipmap.icon_czone_visibility_parent_unchecked);
        img_member_student.setImageResource(R.mipmap.icon_czone_visibility_student_unchecked);

        switch (position) {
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
     * These stay null until the response is parsed. The pager adapter reads them.
     */
    private CzoneMemberTeacherFragment mCzoneMemberTeacherFragment;
    private CzoneMemberParentFragment mCzoneMemberParentFragment;
    private CzoneMemberStudentFragment mCzoneMemberStudentFragment;

    private class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

        public ViewPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            BaseFragment mBaseFragment;

            switch (position) {

                case 0:
                    mBaseFragment = mCzoneMemberTeacherFragment;
                    break;
                case 1:
                    mBaseFragment = mCzoneMemberParentFragment;
                    break;
                case 2:
                    mBaseFragment = mCzoneMemberStudentFragment;
                    break;
                default:
                    mBaseFragment = null;
                    break;
            }

            return mBaseFragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * The class id passed here becomes the org_id of the member request.
     */
    public static void goUI(Activity mActivity, String ClassId) {
        Intent mIntent = new Intent(mActivity, CzoneMemberShowActivity.class);
        mIntent.putExtra("ClassesId", ClassId);
        mActivity.startActivity(mIntent);
    }
}
