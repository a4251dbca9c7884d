/*
 * Staff leave and outing menu screen whose layout comes from the @ContentView annotation; onCreate
 * only sets the bar title. The @Event methods bind clicks by view id: the back icon closes the
 * screen, one row opens ClockLeaveListUI and the other opens ClockOutListUI, each through that
 * screen's goUI. Other screens reach this one through the companion's goUI.
 */
package com.renrinex.parent.leave

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.clock.beout.ClockOutListUI
import com.renrinex.parent.clock.leave.ClockLeaveListUI

import kotlinx.android.synthetic.main.ui_leave_teacher.*

import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event

@ContentView(R.layout.ui_leave_teacher)
class LeaveTeacherUI : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
    }

    companion object {
        /**
         * Starts the screen with a plain explicit Intent that carries no extras, so this screen
         * needs no input data.
         */
        fun goUI(mContext: Activity) {
            mContext.startActivity(Intent(mContext, LeaveTeacherUI::class.java))
        }
    }

    private fun showUI() {
        tv_bar_title.text = "教职工请假外出申请"
    }

    @Event(R.id.iv_bar_back, type = View.OnClickListener::class)
    private fun onClickBack(view: View) = onBackPressed()

    /**
     * The request row opens the leave list screen.
     */
    @Event(R.id.rl_leave_teacher_request, type = View.OnClickListener::class)
    private fun onClickLeaveApply(view: View) = ClockLeaveListUI.goUI(this)

    /**
     * The get row opens the outing list, not a second leave list.
     */
    @Event(R.id.rl_leave_teacher_get, type = View.OnClickListener::class)
    private fun onClickOutApply(view: View) = ClockOutListUI.goUI(this)
}
