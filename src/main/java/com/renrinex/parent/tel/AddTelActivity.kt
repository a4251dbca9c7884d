/*
 * Screen for adding an outside contact. The right bar action checks the name and phone fields,
 * then posts them to the teacher service. On success it returns RESULT_OK to the caller, which can
 * reload its own list.
 */
package com.renrinex.parent.tel

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.DataBean
import com.renrinex.parent.utils.NetUtil

/**
 * 新建联系人
 */
class AddTelActivity : BaseActivity() {
    companion object {
        /**
         * 传递intent tag
         */
        fun inVoke(activity: BaseActivity, requstCode: Int) {
            val intent = Intent(activity, AddTelActivity::class.java)
            intent.putExtra("TITLE", "新建联系人")
            activity.startActivityForResult(intent, requstCode)
        }
    }

    override fun onResultLayoutResId(): Int {
        return R.layout.activity_add_tel
    }

    override fun onBindData() {
        super.onBindData()
        // Name is checked before phone, so when both are empty only the name prompt shows and
        // nothing is sent.
        onSetRight("完成", View.OnClickListener {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.addTel_nameEdt)!!.text.toString())) {
                Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show()
                return@OnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.addTel_telEdt)!!.text.toString())) {
                Toast.makeText(this, "请输入联系人电话", Toast.LENGTH_SHORT).show()
                return@OnClickListener
            }
            onAddTel()
        })
    }

    /**
     * 添加外部通讯
     */
    fun onAddTel() {
        dialog.show()
        // Both fields are read again here rather than passed in, so onAddTel depends on the same
        // EditText ids that onBindData checked.
        val map = HashMap<String, String>()
        map["name"] = findViewById<EditText>(R.id.addTel_nameEdt)!!.text.toString()
        map["mobile"] = findViewById<EditText>(R.id.addTel_telEdt)!!.text.toString()
        NetUtil.onPost_Teacher(this, "Information_TeacherService.AddOutsideAddressBook", map, DataBean::class.java, object : NetUtil.NetCallBackListener<DataBean> {
            override fun onSuccess(m: DataBean?) {
                dialog.dismiss()
                // A null body still counts as success: no toast is shown, but the result is still
                // set and the screen closes.
                if (m != null)
                    Toast.makeText(this@AddTelActivity, m.msg, Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(erro: String?) {
                dialog.dismiss()
                // On error the screen stays open with the input kept, so the user can retry; an
                // empty message falls back to a generic failure toast.
                if (TextUtils.isEmpty(erro))
                    Toast.makeText(this@AddTelActivity, "添加失败", Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(this@AddTelActivity, erro, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
