/*
 * Screen for composing a notice. It uses the activity_publish_notice layout and gets its title
 * through the "TITLE" extra at launch. onInitView registers a right-side send action.
 */
package com.renrinex.parent.notice

import android.content.Intent
import android.view.View

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity

class PublishNoticeActivity : BaseActivity() {
    companion object {
        fun inVoke(activity: BaseActivity) {
            val intent = Intent(activity, PublishNoticeActivity::class.java)
            intent.putExtra("TITLE", "发布通知")
            activity.startActivity(intent)
        }
    }
    override fun onBindData() {
        super.onBindData()
    }
    override fun onResultLayoutResId(): Int {
        return R.layout.activity_publish_notice
    }

    override fun onInitView() {
        super.onInitView()
        // Added after super.onInitView() so the base view setup has already run.
        onSetRight("发送",object :View.OnClickListener{
            override fun onClick(v: View?) {

            }

        })
    }

}
