package com.renrinex.parent.notice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.renrinex.parent.R
import com.renrinex.parent.web.WebActivity

/**
 * Web page of one sent notice, with a bottom bar that opens the notice's messages.
 */
class TeacherNoticeWebActivity : WebActivity() {
    companion object {
        /**
         * "Url" is the page to load and "Id" the notice whose messages the bottom bar opens.
         */
        fun goUI(activity: Activity, url: String, id: String) {
            val intent = Intent(activity, TeacherNoticeWebActivity::class.java)
            intent.putExtra("Url", url)
            intent.putExtra("Id", id)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onSetBottomView(R.layout.view_teacher_notice_web)
        findViewById<TextView>(R.id.tv_teacher_notice_message).setOnClickListener {
            TeacherNoticeMessageListUI.goUI(this, intent.getStringExtra("Id"), 1)
        }
    }
}
