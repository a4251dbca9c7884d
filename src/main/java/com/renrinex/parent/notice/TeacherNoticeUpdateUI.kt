/*
 * Lets a user write a new notice or edit an existing one, driven by the intent extras "Type",
 * "Mode" and "Id" that goUI sets. When Id is not empty, onCreate loads the notice through
 * Approve_Approve.GetNotifyInfo and fills the title, the content and the receivers. Picking
 * receivers opens a picker chosen by Type and Mode, and onActivityResult replaces the receivers
 * when the result comes back with request code 2. The right bar button sends the title, the
 * content, add_type and the receivers with duplicates removed to Approve_Approve.SubmitNotify,
 * then finishes with RESULT_OK. selectList is the state shared by loading, picking and submitting.
 */
package com.renrinex.parent.notice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.DataBean
import com.renrinex.parent.info.SelectInfo
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.sms.MultilevelSelectActivity
import com.renrinex.parent.sms.ParentsAddressBookActivity
import com.renrinex.parent.utils.NetUtil

import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * 新建或修改通知。Type 0 发给教职工，1 发给家长：Mode 0 按班级，1 按家长
 */
@ContentView(R.layout.ui_teacher_notice_update)
class TeacherNoticeUpdateUI : BaseActivity() {

    /**
     * The chosen receivers. They are filled by the loaded notice or by the picker, and read when
     * picking again and when submitting.
     */
    private val selectList = ArrayList<SelectInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "通知"
        findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "发布"
        // An empty id is a new notice; otherwise the notice is loaded for editing.
        if (intent.getStringExtra("Id") != "") {
            getNoticeInfo()
        }
    }

    @Event(R.id.img_bar_back, type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    @Event(R.id.tv_bar_right, type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        postNotice()
    }

    /** 选择接收人，结果以请求码 2 返回 */
    @Event(R.id.lin_teacher_notice_user, type = View.OnClickListener::class)
    private fun onClickUser(view: View) {
        // The current ids go to the staff and class pickers so they open with those receivers
        // marked. The parents' book is opened without them.
        val list = ArrayList<String>()
        list.addAll(selectList.map { it.selectId })
        // Type 0 opens the staff book. Otherwise, Mode 0 opens the class book and any other Mode
        // opens the parents' book. A missing extra reads as -1, so with neither extra set the
        // parents' book opens.
        if (intent.getIntExtra("Type", -1) == 0) {
            MultilevelSelectActivity.goUI(this, "教职工通讯录", 2, list, 2)
        } else if (intent.getIntExtra("Mode", -1) == 0) {
            MultilevelSelectActivity.goUI(this, "班级通讯录", 0, list, 2)
        } else {
            ParentsAddressBookActivity.inVoke(this, 2)
        }
    }

    private fun getNoticeInfo() {
        val map = HashMap<String, String>()
        map["service"] = "Approve_Approve.GetNotifyInfo"
        map["id"] = intent.getStringExtra("Id")
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val info = JSONObject(mResult).getJSONObject("info")
                findViewById<EditText>(R.id.edit_teacher_notice_title).text =
                        Editable.Factory.getInstance().newEditable(info.getString("subject"))
                findViewById<EditText>(R.id.edit_teacher_notice_content).text =
                        Editable.Factory.getInstance().newEditable(info.getString("content"))
                // The receivers come as two comma lists that pair up by position.
                val ids = info.getString("org_id").split(",")
                val names = info.getString("org_name").split(",")
                selectList.clear()
                // Splitting an empty string gives one empty element, so this check keeps an empty
                // org_id from becoming a receiver. For example, org_id "3,7" with org_name "A,B"
                // gives two receivers, (3,A) and (7,B).
                if (info.getString("org_id") != "") {
                    for (i in ids.indices) {
                        selectList.add(SelectInfo(ids[i], names[i]))
                    }
                }
                // The label shows org_name exactly as the server sent it.
                findViewById<TextView>(R.id.tv_teacher_notice_user).text = info.getString("org_name")
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
            }
        })
    }

    private fun postNotice() {
        val title = findViewById<EditText>(R.id.edit_teacher_notice_title).text.toString()
        val content = findViewById<EditText>(R.id.edit_teacher_notice_content).text.toString()
        // Only an exactly empty title or content is refused.
        if (title == "" || content == "") {
            Toast.makeText(this, "请填写通知标题和内容", Toast.LENGTH_SHORT).show()
            return
        }
        if (selectList.size == 0) {
            Toast.makeText(this, "请选择接收人", Toast.LENGTH_SHORT).show()
            return
        }

        // Tapping outside does not close the dialog. Both callbacks below dismiss it.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        val map = HashMap<String, String>()
        // This is empty for a new notice and holds the notice's id when editing.
        map["id"] = intent.getStringExtra("Id")
        map["subject"] = title
        map["content"] = content
        // This uses the same Type and Mode branching as the receiver picker, so the server
        // receives the kind of receivers that were picked.
        map["add_type"] = if (intent.getIntExtra("Type", -1) == 0) "teacher" else if (intent.getIntExtra("Mode", -1) == 0) "class" else "parents"
        // Entries with the same selectId collapse to the first one, and the ids and names are
        // built from that same list, so they stay paired by position. For example, selections
        // (5,A), (5,A), (9,B) send org_id "5,9" and org_name "A,B".
        map["org_id"] = selectList.distinctBy { it.selectId }.map { it.selectId }.joinToString(",")
        map["org_name"] = selectList.distinctBy { it.selectId }.map { it.selectName }.joinToString(",")
        NetUtil.onPost_Teacher(this, "Approve_Approve.SubmitNotify", map, DataBean::class.java, object : NetUtil.NetCallBackListener<DataBean> {
            override fun onSuccess(m: DataBean?) {
                dialog.dismiss()
                Toast.makeText(this@TeacherNoticeUpdateUI, m!!.msg, Toast.LENGTH_SHORT).show()
                // The caller that started this screen for a result learns through RESULT_OK that
                // the notice was saved.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(erro: String?) {
                dialog.dismiss()
                Toast.makeText(this@TeacherNoticeUpdateUI, erro, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each pick replaces the previous receivers.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            selectList.clear()
            // The picker returns its whole selection under "info", and that selection replaces the
            // old list.
            selectList.addAll(data.getSerializableExtra("info") as ArrayList<SelectInfo>)
            // The label drops repeated names, while selectList keeps every entry until submitting
            // removes duplicates by id.
            findViewById<TextView>(R.id.tv_teacher_notice_user).text = selectList.map { it.selectName }.distinct().joinToString(",")
        }
    }

    companion object {
        /**
         * @param type 0 教职工通知，1 家长通知
         * @param mode 0 按班级，1 按家长
         * @param id   通知id，新建时为空
         */
        fun goUI(activity: Activity, type: Int, mode: Int, id: String, requestCode: Int) {
            // The caller's requestCode comes back to it with RESULT_OK only after a successful
            // submit.
            val intent = Intent(activity, TeacherNoticeUpdateUI::class.java)
            intent.putExtra("Type", type)
            intent.putExtra("Mode", mode)
            intent.putExtra("Id", id)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
