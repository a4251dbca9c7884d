/*
 * Lists homework items page by page through the recycler base class, with search, add, view and
 * edit. The search term is kept in search, added to each request in onHttpRequest, and results go
 * to onAddData or onFailData. A row tap or its look button opens StudentWorkDetailActivity. Adding
 * and editing both open StudentWorkUpdateActivity with 2, the request code that onActivityResult
 * answers by requesting again.
 */
package com.renrinex.parent.myclass

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseRecyclerViewActivity
import com.renrinex.parent.base.BaseRecyclerViewAdapter
import com.renrinex.parent.myclass.info.StudentWorkBean
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.utils.MapParams
import com.renrinex.parent.utils.NetUtil
import kotlinx.android.synthetic.main.activity_student_work.*

class StudentWorkActivity :
        BaseRecyclerViewActivity<StudentWorkBean.InfoBean.HomeworkListBean.ItemsBean>() {
    override fun onResultLayoutResId(): Int {
        return R.layout.activity_student_work
    }

    // Built on the first onShowDialog call and reused after that.
    var mDialog: Dialog? = null

    // Empty means no search key is sent; it changes only when the search button is tapped or the
    // edit text is cleared.
    var search = ""


    override fun onResultAdapter(): BaseRecyclerViewAdapter<StudentWorkBean.InfoBean.HomeworkListBean.ItemsBean> {
        val adapter = StudentWorkAdapter()
        // The adapter's buttons call back through this listener; without it, a button tap would
        // throw in the adapter.
        adapter.onSetStudentWorkAdapterListenerListener(object : StudentWorkAdapter.StudentWorkAdapterListener {
            override fun onLookClick(itemData: StudentWorkBean.InfoBean.HomeworkListBean.ItemsBean?) {
                StudentWorkDetailActivity.inVoke(this@StudentWorkActivity, itemData!!.title, itemData.id)
            }

            override fun onEditClick(itemData: StudentWorkBean.InfoBean.HomeworkListBean.ItemsBean?) {
                // Edit passes the item's id, while the toolbar add button below opens the same
                // screen without an existing item's id.
                StudentWorkUpdateActivity.inVoke(this@StudentWorkActivity, itemData!!.id, 2)
            }
        })
        return adapter
    }

    override fun onItemClick(position: Int, item: StudentWorkBean.InfoBean.HomeworkListBean.ItemsBean) {
        StudentWorkDetailActivity.inVoke(this, item.title, item.id)
    }

    override fun onInitView() {
        super.onInitView()
        onSetRight(R.mipmap.icon_bar_add, View.OnClickListener {
            //跳转到发布学生作业
            StudentWorkUpdateActivity.inVoke(this, "", 2)
        })

        // Copies the typed text only on tap, so typing alone does not change what is requested.
        studentWork_searchTv.setOnClickListener({
            search = studentWork_edt.text.toString()
            requestHttp(true)
        })

        studentWork_edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the box resets the filter and requests again without a tap, so the next
                // request carries no search key.
                if (TextUtils.isEmpty(s)) {
                    search = ""
                    requestHttp(true)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })


    }

    override fun onHttpRequest(mapParams: MapParams) {
        if (!TextUtils.isEmpty(search)) {
            mapParams["search"] = search
        }
        NetUtil.onPost_Teacher(this, "Teacher_Homework.GetHomeWorkList", mapParams, StudentWorkBean::class.java, object : NetUtil.NetCallBackListener<StudentWorkBean> {
            override fun onSuccess(m: StudentWorkBean?) {
                // Hands the page count and this page's items to the base class.
                onAddData(m!!.info.homework_list.page_count, m!!.info.homework_list.items)
            }

            override fun onError(erro: String?) {
                // Hands the error text to the base class.
                onFailData(erro)
            }

        })
    }

    // Inflates and wires the dialog once; later calls show the same instance. Each of its three
    // buttons only dismisses it.
    fun onShowDialog() {
        if (mDialog == null) {
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_school_notice, null)
            mDialog = DialogUtil.getMenuDialog(this, view)
            view.findViewById<TextView>(R.id.dialog_schoolNotice_cancelTv).setOnClickListener({
                mDialog!!.dismiss()
            })

            view.findViewById<TextView>(R.id.dialog_schoolNotice_updateTv).setOnClickListener({
                mDialog!!.dismiss()
            })

            view.findViewById<TextView>(R.id.dialog_schoolNotice_delTv).setOnClickListener({
                mDialog!!.dismiss()
            })
        }
        mDialog!!.show()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with request code 2 triggers a new request, so a cancelled add or edit
        // leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                2 -> {//发布学生作业
                    requestHttp(true)
                }
            }
        }
    }

    companion object {
        fun inVoke(activity: BaseActivity) {
            val intent = Intent(activity, StudentWorkActivity::class.java)
            intent.putExtra("TITLE", "学生作业")
            activity.startActivity(intent)
        }
    }
}
