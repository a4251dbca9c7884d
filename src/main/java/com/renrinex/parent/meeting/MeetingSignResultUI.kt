/*
 * Displays the outcome of a QR sign-in. The caller passes ResultCode, where 0 means success and 1
 * means failure, plus a message in ResultStr. showUI picks the icon and headline from the code and
 * shows the message below them. The bar arrow, the bottom button and the system back key all
 * finish through onBackPressed with RESULT_OK.
 */
package com.renrinex.parent.meeting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import kotlinx.android.synthetic.main.ui_meeting_sign_result.*

import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event

/**
 * 功能描述：扫描二维码签到结果
 */
@ContentView(R.layout.ui_meeting_sign_result)
class MeetingSignResultUI : BaseActivity() {

    companion object {
        /**
         * resultCode here is the outcome to display, not an Activity result; requestCode is what
         * the caller later matches.
         */
        fun goUI(baseActivity: Activity, resultCode: Int, resultStr: String, requestCode: Int) {
            val intent = Intent(baseActivity, MeetingSignResultUI::class.java)
            intent.putExtra("ResultCode",resultCode)
            intent.putExtra("ResultStr",resultStr)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    @Event(value = [R.id.img_bar_back],
            type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    @Event(value = [R.id.tv_meeting_sign_result_back],
            type = View.OnClickListener::class)
    private fun onClickSignBack(view: View) {
        onBackPressed()
    }

    /**
     * Always reports RESULT_OK, whatever the outcome, so the caller's refresh branch runs every
     * time.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
    }

    private fun showUI() {
        tv_bar_title.text = "扫描二维码签到"
        // -1 is the value when the extra is missing; any value other than 0 or 1 leaves the
        // layout's default image and text.
        when (intent.getIntExtra("ResultCode", -1)) {
            0 -> {
                img_meeting_sign_result.setImageResource(R.mipmap.icon_meeting_sign_success)
                tv_meeting_sign_result.text = "签到成功"
            }
            1 -> {
                img_meeting_sign_result.setImageResource(R.mipmap.icon_meeting_sign_fail)
                tv_meeting_sign_result.text = "签到失败"
            }
        }
        tv_meeting_sign_result_str.text = intent.getStringExtra("ResultStr")
    }
}
