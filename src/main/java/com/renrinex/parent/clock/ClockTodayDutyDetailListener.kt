/*
 * On click, opens the patch detail screen for the item's duty record, passing its duty_id with the
 * fixed arguments 0 and 1.
 */
package com.renrinex.parent.clock

import android.view.View
import com.renrinex.parent.clock.patch.ClockPatchDetailUI
import org.json.JSONObject

internal class ClockTodayDutyDetailListener(private val owner: ClockTodayShowUIListener,
                                             private val item: JSONObject) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Nothing happens when duty is not an object; get throws if the key is missing.
        if (item.get("duty") is JSONObject) {
            val duty = item.getJSONObject("duty")
            ClockPatchDetailUI.goUI(owner.ui, duty.getString("duty_id"), 0, 1)
        }
    }
}
