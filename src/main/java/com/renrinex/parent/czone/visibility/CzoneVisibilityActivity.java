/*
 * Lets the user choose who can see a class-zone post from six mutually exclusive checkboxes, and
 * hands the choice back to the calling activity as a result Intent. Every box click goes through
 * CheckVisibility, which clears all boxes and ticks one. The sixth option launches
 * CzoneVisibilityShowActivity with request code 3 so the user can pick members. onActivityResult
 * stores the returned ids and names in the fields and ticks box 6. The right title-bar button runs
 * ResultVisibility, which turns the ticked box into a VisibilityCode extra and finishes.
 */
package com.renrinex.parent.czone.visibility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_czone_visibility)
public class CzoneVisibilityActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;

    @ViewInject(R.id.cbox_czone_visibility_1)
    private AppCompatCheckBox cbox_czone_visibility_1;
    @ViewInject(R.id.cbox_czone_visibility_2)
    private AppCompatCheckBox cbox_czone_visibility_2;
    @ViewInject(R.id.cbox_czone_visibility_3)
    private AppCompatCheckBox cbox_czone_visibility_3;
    @ViewInject(R.id.cbox_czone_visibility_4)
    private AppCompatCheckBox cbox_czone_visibility_4;
    @ViewInject(R.id.cbox_czone_visibility_5)
    private AppCompatCheckBox cbox_czone_visibility_5;
    @ViewInject(R.id.cbox_czone_visibility_6)
    private AppCompatCheckBox cbox_czone_visibility_6;
    @ViewInject(R.id.tv_czone_visibility_list)
    private AppCompatTextView tv_czone_visibility_list;

    /**
     * Member selection returned by the picker, kept as the strings it sent back; these are put
     * into the result only when box 6 is ticked at finish time.
     */
    private String visibilityTeacherId = "";
    private String visibilityParentsId = "";
    private String visibilityStudentId = "";
    private String visibilityTeacherName = "";
    private String visibilityParentsName = "";
    private String visibilityStudentName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
    }

    private void showUI() {
        tv_bar_title.setText("谁都能看");
        tv_bar_right.setText("完成");
    }

    @Event(value = R.id.btn_titlebar_left
            , type = View.OnClickListener.class)
    private void onClickLeft(View view) {
        onBackPressed();
    }

    @Event(value = R.id.tv_bar_right
            , type = View.OnClickListener.class)
    private void onClickRight(View view) {
        ResultVisibility();
    }

    @Event(value = R.id.cbox_czone_visibility_1,
            type = View.OnClickListener.class)
    private void onClickVisibility1(View view) {
        CheckVisibility(1);
    }

    @Event(value = R.id.cbox_czone_visibility_2,
            type = View.OnClickListener.class)
    private void onClickVisibility2(View view) {
        CheckVisibility(2);
    }

    @Event(value = R.id.cbox_czone_visibility_3,
            type = View.OnClickListener.class)
    private void onClickVisibility3(View view) {
        CheckVisibility(3);
    }

    @Event(value = R.id.cbox_czone_visibility_4,
            type = View.OnClickListener.class)
    private void onClickVisibility4(View view) {
        CheckVisibility(4);
    }

    @Event(value = R.id.cbox_czone_visibility_5,
            type = View.OnClickListener.class)
    private void onClickVisibility5(View view) {
        CheckVisibility(5);
    }

    @Event(value = R.id.cbox_czone_visibility_6,
            type = View.OnClickListener.class)
    private void onClickVisibility6(View view) {
        // A click on a checkbox already toggles it, so flipping it back here leaves box 6 as it
        // was. It becomes ticked only through onActivityResult, once members have been picked.
        cbox_czone_visibility_6.setChecked(!cbox_czone_visibility_6.isChecked());
        // Request code 3 must match the check in onActivityResult, and the ClassesId received in
        // goUI is passed on unchanged to the picker.
        CzoneVisibilityShowActivity.goUI(CzoneVisibilityActivity.this,
                getIntent().getStringExtra("ClassesId"),
                3);

    }

    /**
     * 发表可见范围
     */
    private void ResultVisibility() {
        // The boxes are tested in order 1 to 6 and the first ticked one wins, though
        // CheckVisibility keeps at most one ticked. The codes are box 1 gives 0, box 2 gives -1,
        // box 3 gives -2, box 4 gives -4, box 5 gives -3 and box 6 gives 1, so boxes 4 and 5 break
        // the descending pattern. Only code 1 also carries the six member id and name extras.
        int info = -1;
        Intent intent = new Intent();

        if (cbox_czone_visibility_1.isChecked()) {
            info = 0;
            intent.putExtra("VisibilityCode", info);
        } else if (cbox_czone_visibility_2.isChecked()) {
            info = -1;
            intent.putExtra("VisibilityCode", info);
        } else if (cbox_czone_visibility_3.isChecked()) {
            info = -2;
            intent.putExtra("VisibilityCode", info);
        } else if (cbox_czone_visibility_4.isChecked()) {
            info = -4;
            intent.putExtra("VisibilityCode", info);
        } else if (cbox_czone_visibility_5.isChecked()) {
            info = -3;
            intent.putExtra("VisibilityCode", info);
        } else if (cbox_czone_visibility_6.isChecked()) {
            // 指定的成员可见
            info = 1;
            intent.putExtra("VisibilityCode", info);
            intent.putExtra("VisibilityTeacherId", visibilityTeacherId);
            intent.putExtra("VisibilityParentsId", visibilityParentsId);
            intent.putExtra("VisibilityStudentId", visibilityStudentId);
            intent.putExtra("VisibilityTeacherName", visibilityTeacherName);
            intent.putExtra("VisibilityParentsName", visibilityParentsName);
            intent.putExtra("VisibilityStudentName", visibilityStudentName);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            onBackPressed();
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Makes the six boxes act like a radio group: all are cleared first, then only the box
     * numbered temp (1 to 6) is ticked. Any other number leaves every box cleared.
     */
    private void CheckVisibility(int temp) {
        cbox_czone_visibility_1.setChecked(false);
        cbox_czone_visibility_2.setChecked(false);
        cbox_czone_visibility_3.setChecked(false);
        cbox_czone_visibility_4.setChecked(false);
        cbox_czone_visibility_5.setChecked(false);
        cbox_czone_visibility_6.setChecked(false);

        switch (temp) {
            case 1:
                cbox_czone_visibility_1.setChecked(true);
                break;
            case 2:
                cbox_czone_visibility_2.setChecked(true);
                break;
            case 3:
                cbox_czone_visibility_3.setChecked(true);
                break;
            case 4:
                cbox_czone_visibility_4.setChecked(true);
                break;
            case 5:
                cbox_czone_visibility_5.setChecked(true);
                break;
            case 6:
                cbox_czone_visibility_6.setChecked(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the member picker launched from box 6 uses request code 3. A cancelled pick keeps
        // the earlier selection and the current box state.
        if (requestCode == 3 &&
                resultCode == Activity.RESULT_OK) {
            String userInfo = "";
            visibilityTeacherId = intent.getStringExtra("VisibilityTeacherId");
            visibilityTeacherName = intent.getStringExtra("VisibilityTeacherName");
            visibilityParentsId = intent.getStringExtra("VisibilityParentsId");
            visibilityParentsName = intent.getStringExtra("VisibilityParentsName");
            visibilityStudentId = intent.getStringExtra("VisibilityStudentId");
            visibilityStudentName = intent.getStringExtra("VisibilityStudentName");
            // The three names are joined with single spaces into the summary line, so teacher "A",
            // parents "" and student "B" give "A  B".
            userInfo = visibilityTeacherName + " "
                    + visibilityParentsName + " "
                    + visibilityStudentName;
            tv_czone_visibility_list.setText(userInfo);

            // Box 6 is ticked only after the summary text has been set, so the option is selected
            // together with the list it refers to.
            if (!tv_czone_visibility_list.getText().toString().equals("")) {
                CheckVisibility(6);
            }
        }
    }

    /**
     * Starts this screen for a result. The caller chooses the request code and must use the same
     * one when reading the VisibilityCode extras in its own onActivityResult; ClassesId is kept in
     * the Intent for the sixth option's member picker.
     */
    public static void goUI(Activity activity, String ClassesId, int czoneVisibilityResult) {
        Intent intent = new Intent(activity, CzoneVisibilityActivity.class);
        intent.putExtra("ClassesId", ClassesId);
        activity.startActivityForResult(intent, czoneVisibilityResult);
    }
}
