/*
 * On click, fills the remark dialog from the item's times and its duty record's register time,
 * address, remark and image, under the late title, with false and 0F as fixed arguments.
 */
package com.renrinex.parent.clock

import android.view.View
import org.json.JSONObject

internal class ClockTodayLateRemarkListener(private val owner: ClockTodayShowUIListener, private val item: JSONObject) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (item.get("duty") is JSONObject) {
            val duty = item.getJSONObject("duty")
            owner.ui.dialogPatchRemark(false,
                    item.getString("times"),
                    "迟到打卡备注",
                    duty.getString("register_time"),
                    if (duty.getString("address") == "") "没有定位信息" else duty.getString("address"),
                    0F,
                    duty.getString("remark"),
                    duty.getString("image"))
        }
    }
}
