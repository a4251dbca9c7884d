/*
 * Binds one JSON punch record of today's attendance list to its row view; the screen calls invoke
 * with the row, the record and its index. Each call first resets every optional part, then shows
 * only what the record needs. show_punch chooses between two forms: a finished record with its
 * status and a follow-up link, or the live punch button with a range check against the screen's
 * current location. The click listeners it attaches get either this binder or the screen, and the
 * record, so later taps act on that record.
 */
package com.renrinex.parent.clock

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.renrinex.parent.R
import org.json.JSONObject

/**
 * Binds one punch record of today's attendance list to its row view.
 */
internal class ClockTodayShowUIListener(private val clockUI: ClockTodayUI) : Function3<View, JSONObject, Int, Unit> {

  /**
   * The listeners below are given this binder rather than the screen, and this property is their
   * way back to it.
   */
  val ui: ClockTodayUI get() = clockUI


  /**
   * Reads the record with org.json getters, which throw JSONException when a key is missing or of
   * the wrong type, so one bad record stops this row's binding.
   */
  override fun invoke(
    view: View,
    item: JSONObject,
    i: Int
  ) {
    view.findViewById<TextView>(R.id.tv_clock_type_time).text = item.getString("punch_time")
    // duty_type 1 gets the work icon and label, 2 the home icon and label; any other value sets
    // neither.
    when (item.getInt("duty_type")) {
      1 -> {
        view.findViewById<ImageView>(R.id.img_clock_type).setImageResource(R.mipmap.icon_clock_work)
        view.findViewById<TextView>(R.id.tv_clock_type_name)
            .text = "上班时间"
      }
      2 -> {
        view.findViewById<ImageView>(R.id.img_clock_type).setImageResource(R.mipmap.icon_clock_home)
        view.findViewById<TextView>(R.id.tv_clock_type_name)
            .text = "下班时间"
      }
    }
    // All three timeline pieces are made visible before any are hidden, so the result depends only
    // on i and not on what an earlier bind left.
    view.findViewById<View>(R.id.img_clock_top).visibility = View.VISIBLE
    view.findViewById<View>(R.id.img_clock_bottom).visibility = View.VISIBLE
    view.findViewById<View>(R.id.img_clock_center).visibility = View.VISIBLE
    // The first row has no line above it.
    if (i == 0) {
      view.findViewById<View>(R.id.img_clock_top).visibility = View.INVISIBLE
    }
    // The last row loses the line below and the centre piece. With a single record, i is 0 and
    // size - 1 is 0, so all three are hidden.
    if (i == clockUI.mList.size - 1) {
      view.findViewById<View>(R.id.img_clock_bottom).visibility = View.INVISIBLE
      view.findViewById<View>(R.id.img_clock_center).visibility = View.INVISIBLE
    }
    // Every optional part starts hidden; each branch below shows only its own parts, and a state
    // matched by no branch leaves them all hidden.
    view.findViewById<LinearLayout>(R.id.lin_clock_status).visibility = View.GONE
    view.findViewById<TextView>(R.id.tv_clock_time_title).visibility = View.GONE
    view.findViewById<TextView>(R.id.tv_clock_time_content).visibility = View.GONE
    view.findViewById<TextView>(R.id.tv_clock_status).visibility = View.GONE
    view.findViewById<LinearLayout>(R.id.lin_clock_lbs).visibility = View.GONE
    view.findViewById<LinearLayout>(R.id.lin_clock_look).visibility = View.GONE
    view.findViewById<LinearLayout>(R.id.lin_clock_patch).visibility = View.GONE
    view.findViewById<TextView>(R.id.tv_clock_lbs_update).visibility = View.GONE
    // 0 shows the outcome of a finished punch; 1 shows the punch button. Other values change
    // nothing after the reset above.
    when (item.getInt("show_punch")) {
      0 -> {
        view.findViewById<LinearLayout>(R.id.lin_clock_punch).visibility = View.GONE
        view.setBackgroundColor(Color.parseColor("#ffffff"))
        view.findViewById<LinearLayout>(R.id.lin_clock_range).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_clock_lbs_update).visibility = View.GONE
        // States 0, 6 and 7 have no time or place line. States 1, 2 and 3 show the registered time
        // and the address when present.
        when (item.getInt("state")) {
          // Missing punch: a filled orange tag, plus a link to ask for a patch. The link's
          // listener is also given the row view.
          0 -> {
            view.findViewById<LinearLayout>(R.id.lin_clock_status).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_status).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_status).text = "缺卡"
            view.findViewById<TextView>(R.id.tv_clock_status)
                .setTextColor(ContextCompat.getColor(clockUI,
                                                     R.color.front_white))
            view.findViewById<TextView>(R.id.tv_clock_status)
                .setBackgroundResource(R.drawable.corner_orange)
            view.findViewById<LinearLayout>(R.id.lin_clock_patch).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_patch).text = "申请补卡>"
            view.findViewById<TextView>(R.id.tv_clock_patch)
                .setOnClickListener(ClockTodayPatchUpdateClickListener(this, view, item))
          }
          // Normal punch, shown with a blue outline tag.
          1 -> {
            view.findViewById<LinearLayout>(R.id.lin_clock_status).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_time_title).visibility = View.VISIBLE
            // The time and place show only when duty is a JSON object. Any other value leaves them
            // hidden; a missing key throws.
            if (item.get("duty") is JSONObject) {
              val duty = item.getJSONObject("duty")
              view.findViewById<TextView>(R.id.tv_clock_time_content).visibility = View.VISIBLE
              view.findViewById<TextView>(R.id.tv_clock_time_content)
                  .text = duty.getString("register_time")
              view.findViewById<LinearLayout>(R.id.lin_clock_lbs).visibility = View.VISIBLE
              // An empty address is shown as a fixed "no location" text instead of a blank line.
              view.findViewById<TextView>(R.id.tv_clock_lbs)
                  .text = if (duty.getString("address") == "") "没有定位信息" else duty.getString("address")
            }
            view.findViewById<TextView>(R.id.tv_clock_status).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_status).text = "正常"
            view.findViewById<TextView>(R.id.tv_clock_status)
                .setTextColor(ContextCompat.getColor(clockUI,
                                                     R.color.front_blue))
            view.findViewById<TextView>(R.id.tv_clock_status)
                .setBackgroundResource(R.drawable.corner_blue_line)
            view.findViewById<LinearLayout>(R.id.lin_clock_look).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_look).text = "查看备注>"
            view.findViewById<TextView>(R.id.tv_clock_look)
                .setOnClickListener(ClockTodayNormalRemarkListener(this, item))
          }
          // Late punch: the same layout as state 1, with an orange outline tag and its own remark
          // listener.
          2 -> {
            view.findViewById<LinearLayout>(R.id.lin_clock_status).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_time_title).visibility = View.VISIBLE
            if (item.get("duty") is JSONObject) {
              val duty = item.getJSONObject("duty")
              view.findViewById<TextView>(R.id.tv_clock_time_content).visibility = View.VISIBLE
              view.findViewById<TextView>(R.id.tv_clock_time_content)
                  .text = duty.getString("register_time")
              view.findViewById<LinearLayout>(R.id.lin_clock_lbs).visibility = View.VISIBLE
              view.findViewById<TextView>(R.id.tv_clock_lbs)
                  .text = if (duty.getString("address") == "") "没有定位信息" else duty.getString("address")
            }
            view.findViewById<TextView>(R.id.tv_clock_status).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_status).text = "迟到"
            view.findViewById<TextView>(R.id.tv_clock_status)
                .setTextColor(ContextCompat.getColor(clockUI,
                                                     R.color.front_orange))
            view.findViewById<TextView>(R.id.tv_clock_status)
                .setBackgroundResource(R.drawable.corner_orange_line)
            view.findViewById<LinearLayout>(R.id.lin_clock_look).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_look).text = "查看备注>"
            view.findViewById<TextView>(R.id.tv_clock_look)
                .setOnClickListener(ClockTodayLateRemarkListener(this, item))
          }
          // Left early: the same layout as state 2, but with a different label and listener.
          3 -> {
            view.findViewById<LinearLayout>(R.id.lin_clock_status).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_time_title).visibility = View.VISIBLE
            if (item.get("duty") is JSONObject) {
              val duty = item.getJSONObject("duty")
              view.findViewById<TextView>(R.id.tv_clock_time_content).visibility = View.VISIBLE
              view.findViewById<TextView>(R.id.tv_clock_time_content)
                  .text = duty.getString("register_time")
              view.findViewById<LinearLayout>(R.id.lin_clock_lbs).visibility = View.VISIBLE
              view.findViewById<TextView>(R.id.tv_clock_lbs)
                  .text = if (duty.getString("address") == "") "没有定位信息" else duty.getString("address")
            }
            view.findViewById<TextView>(R.id.tv_clock_status).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_status).text = "早退"
            view.findViewById<TextView>(R.id.tv_clock_status)
                .setTextColor(ContextCompat.getColor(clockUI,
                                                     R.color.front_orange))
            view.findViewById<TextView>(R.id.tv_clock_status)
                .setBackgroundResource(R.drawable.corner_orange_line)
            view.findViewById<LinearLayout>(R.id.lin_clock_look).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_look).text = "查看备注>"
            view.findViewById<TextView>(R.id.tv_clock_look)
                .setOnClickListener(ClockTodayEarlyRemarkListener(this, item))
          }
          // Patch request under review: no time or place, and a link to the request's details.
          6 -> {
            view.findViewById<LinearLayout>(R.id.lin_clock_status).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_status).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_status).text = "补卡审核中"
            view.findViewById<TextView>(R.id.tv_clock_status)
                .setTextColor(ContextCompat.getColor(clockUI,
                                                     R.color.front_white))
            view.findViewById<TextView>(R.id.tv_clock_status)
                .setBackgroundResource(R.drawable.corner_orange)
            view.findViewById<LinearLayout>(R.id.lin_clock_look).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_look).text = "查看补卡信息>"
            view.findViewById<TextView>(R.id.tv_clock_look)
                .setOnClickListener(ClockTodayDutyDetailListener(this, item))
          }
          // Patch request refused: a red tag, and a link to the reason through a second detail
          // listener.
          7 -> {
            view.findViewById<LinearLayout>(R.id.lin_clock_status).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_status).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_status).text = "补卡已拒绝"
            view.findViewById<TextView>(R.id.tv_clock_status)
                .setTextColor(ContextCompat.getColor(clockUI,
                                                     R.color.front_white))
            view.findViewById<TextView>(R.id.tv_clock_status)
                .setBackgroundResource(R.drawable.corner_red_light)
            view.findViewById<LinearLayout>(R.id.lin_clock_look).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_clock_look).text = "查看拒绝原因>"
            view.findViewById<TextView>(R.id.tv_clock_look)
                .setOnClickListener(ClockTodayDutyDetailSecondListener(this, item))
          }
        }
      }
      // The live punch row takes a light background that sets it apart from the white finished
      // rows.
      1 -> {
        view.findViewById<LinearLayout>(R.id.lin_clock_punch).visibility = View.VISIBLE
        view.setBackgroundColor(Color.parseColor("#f5f9fc"))
        view.findViewById<TextView>(R.id.tv_clock_click_title).text = item.getString("punch_text")
        // punch_state 0 gives the normal button image and 1 the late one. Any other value leaves
        // the background as it was.
        when (item.getInt("punch_state")) {
          0 -> view.findViewById<LinearLayout>(R.id.lin_clock_click)
              .setBackgroundResource(R.mipmap.icon_clock_click_normal)
          1 -> view.findViewById<LinearLayout>(R.id.lin_clock_click)
              .setBackgroundResource(R.mipmap.icon_clock_click_late)
        }
        view.findViewById<LinearLayout>(R.id.lin_clock_range).visibility = View.VISIBLE
        // Straight-line distance in metres, from the screen's current location to the punch point,
        // both read from the screen at bind time.
        val distance =
            AMapUtils.calculateLineDistance(LatLng(clockUI.locationLatitude, clockUI.locationLongitude),
                                            LatLng(clockUI.punchLatitude, clockUI.punchLongitude))
        // Out of range when the distance exceeds punchRange or is exactly 0. With punchRange 300,
        // 120 shows the in-range icon, while 450 or 0 show the out-of-range one.
        view.findViewById<ImageView>(R.id.img_clock_range)
            .setImageResource(if (distance > clockUI.punchRange || distance == 0f) R.mipmap.icon_clock_lbs_no else R.mipmap.icon_clock_lbs_yes)
        // An empty current address is shown as a fixed "location not found" text.
        view.findViewById<TextView>(R.id.tv_clock_range)
            .text = if (clockUI.locationAddress == "") "未获取到定位信息" else clockUI.locationAddress
        view.findViewById<TextView>(R.id.tv_clock_lbs_update).visibility = View.VISIBLE
        // The refresh-location link gets this binder and the record.
        view.findViewById<TextView>(R.id.tv_clock_lbs_update)
            .setOnClickListener(ClockTodayPunchMapListener(this, item))
        // The button listener gets the distance as computed here, so a location change reaches it
        // only when the row is bound again.
        view.findViewById<LinearLayout>(R.id.lin_clock_click)
            .setOnClickListener(ClockTodayPunchClickListener(clockUI, item, distance))
      }
    }
  }
}
