/*
 * Web detail page for one approval notice, with a bottom bar whose buttons depend on the notice's
 * state. inVoke packs the url, title, state and record id into the intent and starts the page for
 * a result. onCreate reads the state to lay out the bar. onSubmit posts the record id and the
 * chosen is_published code to "Approve_Approve.SetNotifyVerify". On success it shows the server
 * message, sets RESULT_OK and finishes, so the list can reload. On failure it stays open with the
 * error shown.
 */
package com.renrinex.parent.notice

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.DataBean
import com.renrinex.parent.utils.NetUtil
import com.renrinex.parent.web.WebActivity

import java.util.HashMap

class ApproveNoticeDetailActivity : WebActivity() {
    companion object {
        fun inVoke(activity: BaseActivity, url: String, title: String, state: String, recordId: String, requstCode: Int) {
            val intent: Intent = Intent(activity, ApproveNoticeDetailActivity::class.java)
            // In this class only "state" is read back, by onCreate, and "record_id", by onSubmit.
            intent.putExtra("Url", url)
            intent.putExtra("title", title)
            intent.putExtra("state", state)
            intent.putExtra("record_id", recordId)
            activity.startActivityForResult(intent, requstCode)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the lookups below, which search for ids from this bottom layout.
        onSetBottomView(R.layout.view_approvenotice_detail)
        // Only state "2" attaches click listeners. "1" and "3" just show a status text, and any
        // other or missing state changes nothing here.
        when (intent.getStringExtra("state")) {
            "1" -> {
                findViewById<TextView>(R.id.approveNoticeDetail_agreeTv).text = "已同意"
                findViewById<TextView>(R.id.approveNoticeDetail_agreeTv).visibility = View.VISIBLE
            }
            "2" -> {
                findViewById<TextView>(R.id.approveNoticeDetail_agreeTv).text = "同意"
                findViewById<TextView>(R.id.approveNoticeDetail_agreeTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.approveNoticeDetail_disagreeTv).text = "不同意"
                findViewById<TextView>(R.id.approveNoticeDetail_disagreeTv).visibility = View.VISIBLE

                findViewById<TextView>(R.id.approveNoticeDetail_agreeTv).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The submitted codes match the adapter's badge codes: "1" for agreed, "3"
                        // for not agreed.
                        onSubmit("1")
                    }

                })
                findViewById<TextView>(R.id.approveNoticeDetail_disagreeTv).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onSubmit("3")
                    }

                })
            }
            "3" -> {
                findViewById<TextView>(R.id.approveNoticeDetail_disagreeTv).text = "未同意"
                findViewById<TextView>(R.id.approveNoticeDetail_disagreeTv).visibility = View.VISIBLE

            }

        }
    }

    /**
     * Sends the decision for the record id carried in the launching intent. The state argument
     * becomes is_published.
     */
    fun onSubmit(state: String) {
        dialog.show()
        val map: MutableMap<String, String?> = HashMap<String, String?>()
        map["record_id"] = intent.getStringExtra("record_id")
        map["is_published"] = state
        NetUtil.onPost_Teacher(this, "Approve_Approve.SetNotifyVerify", map, DataBean::class.java, object : NetUtil.NetCallBackListener<DataBean> {
            override fun onSuccess(m: DataBean?) {
                dialog.dismiss()
                Toast.makeText(this@ApproveNoticeDetailActivity, m!!.msg, Toast.LENGTH_SHORT).show()
                // RESULT_OK is what makes ApproveNoticeActivity refresh its list.
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(erro: String?) {
                dialog.dismiss()
                // On error the page stays open with its buttons still active, so the same choice
                // can be sent again.
                Toast.makeText(this@ApproveNoticeDetailActivity, erro, Toast.LENGTH_SHORT).show()
            }

        })
    }
}
