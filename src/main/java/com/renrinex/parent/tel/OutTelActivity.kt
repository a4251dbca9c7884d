/*
 * Shows the outside address book as a two-level tree of groups and their people, and dials a
 * person's mobile on tap. The add button opens AddTelActivity with request code 0x02. A RESULT_OK
 * reply runs onGetData again, which rebuilds the list from scratch.
 */
package com.renrinex.parent.tel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ListView

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.tel.info.OutTelBean
import com.renrinex.parent.tel.info.TreeNode
import com.renrinex.parent.utils.NetUtil

class OutTelActivity : BaseActivity() {
    companion object {
        /**
         * 传递intent tag
         */
        fun inVoke(activity: BaseActivity) {
            val intent = Intent(activity, OutTelActivity::class.java)
            intent.putExtra("TITLE", "外部通讯")
            activity.startActivity(intent)
        }
    }

    var mList: ArrayList<TreeNode>? = null
    var mAdapter: TreeNodeAdapter? = null
    override fun onResultLayoutResId(): Int {
        return R.layout.activity_inside_out_tel
    }

    override fun onBindData() {
        super.onBindData()
        // 0x02 must match the check in onActivityResult, or a successful add would not refresh the
        // list.
        onSetRight(R.mipmap.icon_bar_add, View.OnClickListener { AddTelActivity.inVoke(this@OutTelActivity, 0x02) })
        mList = ArrayList()
        mAdapter = TreeNodeAdapter(this)
        findViewById<ListView>(R.id.insideOut_tel_listview)!!.adapter = mAdapter
        mAdapter!!.setListener(object : TreeNodeAdapter.TreeNodeAdapterListener {
            override fun onItemClick(treeNode: TreeNode?) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:"+treeNode!!.mobile)
                startActivity(intent)
            }
        })
        onGetData()
    }

    /**
     * 外部通讯
     */
    fun onGetData() {
        dialog!!.show()
        NetUtil.onPost_Teacher(this, "Information_TeacherService.GetOutsideAddressBook", null, OutTelBean::class.java, object : NetUtil.NetCallBackListener<OutTelBean> {
            override fun onSuccess(m: OutTelBean?) {
                dialog!!.dismiss()
                // Cleared first because onGetData also runs after each successful add; without
                // this the groups would be listed twice.
                mList!!.clear()
                val book_list = m!!.info.book_list
                for (item in book_list) {
                    // The group id is converted with toString() because TreeNode takes a string
                    // id.
                    val node = TreeNode(null, item.group_name, item.group_id.toString(), false)
                    // Groups with a null or empty book_list still appear, as roots with no
                    // children.
                    if (item.book_list != null && item.book_list.size > 0) {
                        for (data in item.book_list) {
                            // People are leaves with id "-1", the same marker InsideTelActivity
                            // uses.
                            val dataNode = TreeNode(node, data.psn_name, "-1", false)
                            dataNode.mobile = data.mobile_no
                            node.addChildNode(dataNode)
                        }
                    }
                    mList!!.add(node)
                }
                mAdapter!!.setOldTree(mList)
            }

            // On failure the previously shown list is left as it was.
            override fun onError(erro: String?) {
                dialog!!.dismiss()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes or a cancelled add leave the list untouched.
        if (requestCode == 0x02 && resultCode == Activity.RESULT_OK)
            onGetData()
    }
}
