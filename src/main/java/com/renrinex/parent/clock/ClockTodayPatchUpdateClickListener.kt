/*
 * On click, opens the patch update screen with text read from displayed views: the date and week
 * labels of the owning screen, the type name and type time labels in this row's itemView, plus the
 * item's times value and a fixed 1.
 */
package com.renrinex.parent.clock

import android.view.View
import android.widget.TextView
import com.renrinex.parent.R
import com.renrinex.parent.clock.patch.ClockPatchUpdateUI
import org.json.JSONObject

internal class ClockTodayPatchUpdateClickListener(private val owner: ClockTodayShowUIListener,
                                                  private val itemView: View,
                                                  private val item: JSONObject) : View.OnClickListener {
    override fun onClick(view: View?) {
        // All four labels are read as currently shown, so they must already hold their values
        // before the row is clicked.
        ClockPatchUpdateUI.goUI(owner.ui, owner.ui.findViewById<TextView>(R.id.tv_clock_date).text.toString(),
                owner.ui.findViewById<TextView>(R.id.tv_clock_week).text.toString(),
                itemView.findViewById<TextView>(R.id.tv_clock_type_name).text.toString(),
                itemView.findViewById<TextView>(R.id.tv_clock_type_time).text.toString(),
                item.getString("times"),
                1)
    }

}
