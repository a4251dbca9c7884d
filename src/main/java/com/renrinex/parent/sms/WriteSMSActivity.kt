/*
 * Composes an SMS for a picked set of recipients and posts it to the teacher API. On bind, the
 * "type" extra chooses the send service and add_type values, pre-fills the author field from
 * shared preferences and fetches the server's maximum message length, which then caps the editor
 * and drives the counter. The add button opens a picker with request code 2, and onActivityResult
 * turns its SelectInfo list into the comma-joined mOrgId and mOrgName that onSendSMS requires. A
 * successful send returns RESULT_OK to the caller and finishes.
 */
package com.renrinex.parent.sms

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.base.DataBean
import com.renrinex.parent.info.SelectInfo
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.NetUtil
import kotlinx.android.synthetic.main.activity_write_sms.*
import org.json.JSONObject
import org.xutils.x
import java.util.ArrayList
import java.util.HashMap

class WriteSMSActivity : BaseActivity() {
    override fun onResultLayoutResId(): Int {
        return R.layout.activity_write_sms
    }

    /**
     * Value 2 is also handled: it opens the parents address book and sends add_type "parents".
     */
    var mType = 0 //0 班级发短信  1 老师发短信

    /**
     * Stays 0 until GetSmsMaxLength answers, so the counter reads "n/0" until then.
     */
    private var maxSms = 0

    /**
     * Comma-separated distinct selectIds, e.g. "12,15"; empty means no recipient and blocks
     * sending.
     */
    var mOrgId = ""
    /**
     * Sent as sms_range and shown in the selected-names view.
     */
    var mOrgName = ""

    /**
     * Holds the last selection so the picker can be reopened with those ids preselected.
     */
    private val orgList = ArrayList<SelectInfo>()

    /**
     * Used for types 0 and 2; onBindData switches it to AddTeacherSms when mType is 1.
     */
    var mMethodName = "Sms_SmsSend.AddParentSms"

    override fun onInitView() {
        super.onInitView()

        wirteSMS_addIv.setOnClickListener {
            // Types 0 and 1 pass the current ids and 2 to the same picker with different titles
            // and a level argument of 0 or 4; type 2 opens the parents address book, also passing
            // 2, the request code onActivityResult accepts.
            when (mType) {
                0 -> {
                    val list = ArrayList<String>()
                    list.addAll(orgList.map { it.selectId })
                    MultilevelSelectActivity.goUI(this, "班级通讯录", 0, list, 2)
                }
                1 -> {
                    val list = ArrayList<String>()
                    list.addAll(orgList.map { it.selectId })
                    MultilevelSelectActivity.goUI(this, "教职工通讯录", 4, list, 2)
                }
                2 -> ParentsAddressBookActivity.inVoke(this, 2)
            }
        }
        wirteSMS_sendTv.setOnClickListener {
            onSendSMS()
        }
        wirteSMS_edt.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // The count updates on every edit; once getSmsMax sets its LengthFilter the length
            // cannot pass maxSms.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tv_sms_num).text =
                        s.length.toString() + "/" + maxSms
            }
        })
        findViewById<AppCompatTextView>(R.id.tv_sms_select).setOnClickListener {
            selectNameUpDown()
        }
    }

    // 展开 和 收起
    private fun selectNameUpDown() {
        // The toggle's own label carries the state: "展开" means the names are collapsed to three
        // lines, so this shows all lines and relabels, and the else branch collapses again.
        if (findViewById<AppCompatTextView>(R.id.tv_sms_select).text == "展开") {
            findViewById<AppCompatTextView>(R.id.tv_sms_select_name).maxLines = Integer.MAX_VALUE
            findViewById<AppCompatTextView>(R.id.tv_sms_select).text = "收起"
        } else {
            findViewById<AppCompatTextView>(R.id.tv_sms_select_name).maxLines = 3
            findViewById<AppCompatTextView>(R.id.tv_sms_select).text = "展开"
        }
    }

    override fun onBindData() {
        super.onBindData()
        mType = intent.getIntExtra("type", 0)
        if (mType == 1) {
            mMethodName = "Sms_SmsSend.AddTeacherSms"
        }
        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
        // Pre-fills the author with the saved "_Teacher_Name", or empty when none is stored.
        edit_author.setText(Editable.Factory.getInstance().newEditable(sharedPreferences.getString("_Teacher_Name", "")))
        // Checking reloads the saved name and shows the row; unchecking hides it and clears the
        // text, so a hand-edited author is lost on each toggle.
        cbox_author.setOnCheckedChangeListener{compoundButton, b ->
            if (b) {
                lin_author.visibility = View.VISIBLE
                val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
                edit_author.setText(Editable.Factory.getInstance().newEditable(
                    sharedPreferences.getString("_Teacher_Name", "")))
            } else if (!b) {
                lin_author.visibility = View.GONE
                edit_author.setText(Editable.Factory.getInstance().newEditable(""))
            }
        }
        getSmsMax()
    }

    private fun getSmsMax() {
        val map = HashMap<String, String>()
        // Types 0 and 2 ask for the parents limit and type 1 for the teacher limit; any other type
        // sends no add_type.
        when (mType) {
            0 -> {
                map["add_type"] = "parents"
            }
            1 -> {
                map["add_type"] = "teacher"
            }
            2 -> {
                map["add_type"] = "parents"
            }
            else -> {
            }
        }
        map["service"] = "Sms_SmsSend.GetSmsMaxLength"
        NetUtils.post(this@WriteSMSActivity, BaseApplication.Teacher_App_Url, map, object :
            NetUtils.NetCallBackListener<Any> {
            override fun onFinish() {

            }
            // Expects info.items as an int: {"info":{"items":70}} gives maxSms 70, a counter of
            // "n/70" and an editor capped at 70 characters.
            override fun onSuccess(mResult: String) {
                val jsonObject = JSONObject(mResult)
                val info = jsonObject.getJSONObject("info")
                val items = info.getInt("items")
                maxSms = items
                findViewById<TextView>(R.id.tv_sms_num).text =
                        wirteSMS_edt.text.toString().length.toString() + "/" + maxSms
                wirteSMS_edt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxSms))
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun onSendSMS() {
        // Both checks run before the dialog is shown, so an early return leaves no dialog open.
        if (TextUtils.isEmpty(wirteSMS_edt!!.text.toString())) {
            Toast.makeText(this, "请输入短信内容", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(mOrgId)) {
            Toast.makeText(this, "请选择收件人", Toast.LENGTH_SHORT).show()
            return
        }

        dialog!!.show()
        dialog!!.setCanceledOnTouchOutside(false)

        val map = HashMap<String, String>()
        var content = ""
        // The author line is appended only when the box is checked and the name is non-empty: text
        // "Hi" with author "Li" sends "Hi\n发布人：Li".
        if (cbox_author.isChecked) {
            if (edit_author.text.toString().length > 0) {
                val author = "\n发布人：" + edit_author.text.toString()
                content = wirteSMS_edt!!.text.toString() + author
                map["content"] = content
            } else {
                map["content"] = wirteSMS_edt!!.text.toString()
            }
        } else {
            content = wirteSMS_edt!!.text.toString()
            map["content"] = content
        }

        map["org_id"] = mOrgId
        map["sms_range"] = mOrgName
        // Type 0 sends "class" here, while the length lookup used "parents" for it.
        when (mType) {
            0 -> {
                map["add_type"] = "class"
            }
            1 -> {
                map["add_type"] = "teacher"
            }
            2 -> {
                map["add_type"] = "parents"
            }
            else -> {
            }
        }

        NetUtil.onPost_Teacher(this, mMethodName, map, DataBean::class.java, object :
                NetUtil.NetCallBackListener<DataBean> {
            // RESULT_OK tells the caller started through inVoke that a message went out.
            override fun onSuccess(m: DataBean?) {
                dialog!!.dismiss()
                Toast.makeText(this@WriteSMSActivity, m!!.msg, Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }

            // The screen stays open with its text and recipients intact for another attempt.
            override fun onError(erro: String?) {
                dialog!!.dismiss()
                Toast.makeText(this@WriteSMSActivity, erro, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every picker launched from this screen uses request code 2.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            data ?: return
            // The list is replaced, not merged, since the picker was given the previous ids to
            // start from.
            orgList.clear()
            val infoList = data.getSerializableExtra("info") as ArrayList<SelectInfo>
            orgList.addAll(infoList)

            val idList = ArrayList<String>()
            val nameList = ArrayList<String>()

            val orgIDList = ArrayList<String>()
            val orgNameList = ArrayList<String>()

            for (info in orgList) {
                orgIDList.add(info.selectId)
                orgNameList.add(info.selectName)
            }

            // Ids and names are deduplicated separately: ids [3,3,5] with names [A,A,B] give "3,5"
            // and "A,B".
            idList.addAll(orgIDList.distinct())
            nameList.addAll(orgNameList.distinct())

            val stringBuffer = StringBuffer()
            val buffName = StringBuffer()
            for (id in idList.indices) {
                stringBuffer.append(idList[id] + ",")
            }
            for (name in nameList.indices) {
                buffName.append(nameList[name] + ",")
            }

            // Removes the trailing comma; the guard matters because an empty selection leaves
            // empty buffers and deleteCharAt(-1) would throw.
            if (idList.size > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length - 1)
                buffName.deleteCharAt(buffName.length - 1)
            }

            mOrgId = stringBuffer.toString()
            mOrgName = buffName.toString()

            findViewById<AppCompatTextView>(R.id.tv_sms_select_name).text = mOrgName
            // An empty selection hides the toggle; otherwise the names restart collapsed at three
            // lines.
            if (TextUtils.isEmpty(mOrgName)) {
                findViewById<AppCompatTextView>(R.id.tv_sms_select).visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(R.id.tv_sms_select).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_sms_select_name).maxLines = 3
                findViewById<AppCompatTextView>(R.id.tv_sms_select).text = "展开"
            }
        }
    }

    companion object {
        /**
         * The caller's requestCode comes back with RESULT_OK after a successful send; the "type"
         * extra sets mType.
         */
        fun inVoke(activity: BaseActivity, type: Int, requestCode: Int) {
            val intent = Intent(activity, WriteSMSActivity::class.java)
            intent.putExtra("TITLE", "写短信")
            intent.putExtra("type", type)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
