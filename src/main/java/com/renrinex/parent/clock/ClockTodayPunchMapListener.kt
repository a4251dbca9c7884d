/*
 * On click, opens the punch map screen with the owner screen's stored punch latitude, longitude
 * and range, the item's times, punch_text and punch_state, the shown date label, and a fixed 1.
 */
package com.renrinex.parent.clock

import android.view.View
import android.widget.TextView
import com.renrinex.parent.R
import org.json.JSONObject

internal class ClockTodayPunchMapListener(private val owner: ClockTodayShowUIListener,
                                           private val item: JSONObject) : View.OnClickListener {

    override fun onClick(view: View?) {
        // getString and getInt throw if the item lacks these keys.
        ClockPunchMapUI.goUI(owner.ui, owner.ui.punchLatitude, owner.ui.punchLongitude, owner.ui.punchRange, item.getString("times"),
                owner.ui.findViewById<TextView>(R.id.tv_clock_date).text.toString(),
                item.getString("punch_text"),
                item.getInt("punch_state"),
                1)
    }
}
