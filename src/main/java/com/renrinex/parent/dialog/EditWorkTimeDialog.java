/*
 * Wraps a TimePickerView from the pickerview library inside a plain Dialog, so the user can pick a
 * date and time from year down to minute. The range spans 20 years on either side of the moment
 * the object is built. The picker is built once, in the constructor, and drawn into the dialog's
 * dialog_fl frame; show only opens that dialog. The confirm button calls returnData, which hands
 * the chosen date to the caller's OnTimeSelectListener, then closes the dialog. The close icon
 * dismisses without reporting anything.
 */
package com.renrinex.parent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.renrinex.parent.R;

import java.util.Calendar;

public class EditWorkTimeDialog  {

    /**
     * Created once in initTimePicker and reused by every show call.
     */
    private Dialog mDialog;
    private Activity mActivity;
    private TimePickerView timePicker;
    private OnTimeSelectListener timeSelectListener;

   public EditWorkTimeDialog(Activity mActivity,OnTimeSelectListener timeSelectListener) {
        this.mActivity = mActivity;
        this.timeSelectListener = timeSelectListener;

        initTimePicker();
    }

    private void initTimePicker() {
        mDialog = new Dialog(mActivity, R.style.DialogStyle);
        mDialog.setContentView(R.layout.dialog_time_layout);
        FrameLayout fl = (FrameLayout) mDialog.findViewById(R.id.dialog_fl);
        // All three calendars start from the same instant, so a picker built in year Y starts on
        // the current date and time and allows Y-20 through Y+20 at that same date and time.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(selectedDate.getTime());
        startDate.add(Calendar.YEAR, -20);
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(selectedDate.getTime());
        endDate.add(Calendar.YEAR, 20);

        // The confirm handler reads the field timePicker; this works because clicks can arrive
        // only after build() returns and the field is assigned.
        timePicker = new TimePickerBuilder(mActivity, timeSelectListener).setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        v.findViewById(R.id.textSure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                timePicker.returnData();
                                mDialog.dismiss();
                            }
                        });
                        v.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mDialog.dismiss();
                            }
                        });
                    }
                })
                .setContentTextSize(18)
                .setTextColorCenter(ContextCompat.getColor(mActivity,R.color.time_text_selected))
                .setTextColorOut(ContextCompat.getColor(mActivity,R.color.time_text_un_selected))
                .setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(2.1F)
                .isCenterLabel(false)
                .setDividerColor(Color.TRANSPARENT)
                .setDecorView(fl).setBackgroundId(ContextCompat.getColor(mActivity,android.R.color.transparent))
                .setOutSideCancelable(false)
                .build();
        // show(false) draws the picker into the decor frame without animation; the user sees it
        // only once the dialog itself is shown.
        timePicker.show(false);
    }

    public void show(){
        // Does nothing while the dialog is already showing, so repeated calls do not reopen it.
        if (mDialog!=null && !mDialog.isShowing()){
            mDialog.show();
        }
    }




}
