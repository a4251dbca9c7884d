/*
 * Handles a tap on one punch item. It turns the item's punch_state into a label, then checks the
 * distance against the activity's punchRange. Inside the range it opens the activity's
 * dialogPatchRemark with the item's times, the shown date and the address. Outside it, it shows a
 * toast.
 */
package com.renrinex.parent.clock

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.renrinex.parent.R
import org.json.JSONObject

class ClockTodayPunchClickListener(
    private val activity: ClockTodayUI,
    private val itemObjData: JSONObject,
    private val distance: Float
) : View.OnClickListener {

    override fun onClick(v: View) {
        // punch_state values other than 0 and 1 give an empty label. org.json's getInt throws if
        // the key is missing or not numeric.
        val punchState = when (itemObjData.getInt("punch_state")) {
            0 -> "正常打卡"
            1 -> "异常打卡"
            else -> ""
        }

        // A distance of exactly 0 is rejected like an out-of-range one, so a missing fix never
        // opens the dialog. A distance equal to punchRange is still accepted.
        if (distance > activity.punchRange || distance == 0f) {
            Toast.makeText(activity, "在考勤范围外不能打卡", Toast.LENGTH_SHORT).show()
        } else {
            /**
             * 弹出补卡对话框
             */
            activity
                .dialogPatchRemark(
                    true,
                    itemObjData.getString("times"),
                    punchState,
                    activity.findViewById<TextView>(R.id.tv_clock_date).text.toString(),
                    if (activity.locationAddress == "") "没有定位信息" else activity.locationAddress,
                    distance,
                    "",
                    ""
                )
        }
    }
}
