/*
 * Shows the inside address book as a tree. onBindData wires a TreeNodeAdapter to the list and
 * requests the book. onSuccess turns each top-level organization into a root TreeNode, and
 * initTreeRoot recursively adds sub-organizations and people beneath it. Tapping a node opens the
 * dialer with that node's mobile.
 */
package com.renrinex.parent.tel

import android.content.Intent
import android.net.Uri
import android.widget.ListView

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.tel.info.ChildrenBean
import com.renrinex.parent.tel.info.ChildrenMobileBean
import com.renrinex.parent.tel.info.InsideTelBean
import com.renrinex.parent.tel.info.TreeNode
import com.renrinex.parent.utils.NetUtil

/**
 * 内部通讯
 */
class InsideTelActivity : BaseActivity() {
    companion object {
        /**
         * 传递intent tag
         */
        fun inVoke(activity: BaseActivity) {
            val intent = Intent(activity, InsideTelActivity::class.java)
            intent.putExtra("TITLE", "内部通讯")
            activity.startActivity(intent)
        }
    }

    override fun onResultLayoutResId(): Int {
        return R.layout.activity_inside_out_tel
    }

    /**
     * Holds only root nodes; children hang off each root through addChildNode.
     */
    var mList: ArrayList<TreeNode>? = null
    var mAdapter: TreeNodeAdapter? = null
    override fun onBindData() {
        super.onBindData()
        mList = ArrayList()
        mAdapter = TreeNodeAdapter(this)
        findViewById<ListView>(R.id.insideOut_tel_listview)!!.adapter = mAdapter
        mAdapter!!.setListener(object : TreeNodeAdapter.TreeNodeAdapterListener {
            override fun onItemClick(treeNode: TreeNode?) {
                // Dials whatever mobile the clicked node carries; only the person nodes built in
                // initTreeRoot have mobile assigned.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:"+treeNode!!.mobile)
                startActivity(intent)
            }
        })
        onGetData()
    }

    /**
     * 内部通讯
     */
    fun onGetData() {
        dialog!!.show()
        NetUtil.onPost_Teacher(this, "Information_TeacherService.GetInsideAddressBook", null, InsideTelBean::class.java, object : NetUtil.NetCallBackListener<InsideTelBean> {
            override fun onSuccess(m: InsideTelBean?) {
                dialog!!.dismiss()
                val info = m!!.info
                val book_list = info.book_list
                for (item in book_list) {
                    val node = TreeNode(null, item.org_name, item.id, false)
                    initTreeRoot(node, item.children, item.children_mobile)
                    mList!!.add(node)
                }
                // The tree is handed to the adapter only after every root and its subtree are
                // built.
                mAdapter!!.setOldTree(mList)
            }

            override fun onError(erro: String?) {
                dialog!!.dismiss()
            }
        })
    }

    /**
     * 处理树结构逻辑
     */
    private fun initTreeRoot(parent: TreeNode, cList: List<ChildrenBean>, cmList: List<ChildrenMobileBean>) {
        // Sub-organizations are added before people, so under each parent the organizations come
        // first. Each one is filled recursively before it is attached. For example, org A with
        // child org B and person P gives A -> [B(...), P].
        if (!cList.isEmpty()) {
            for (item in cList) {
                val node = TreeNode(parent, item.org_name, item.id, false)
                initTreeRoot(node, item.children, item.children_mobile)
                parent.addChildNode(node)
            }
        }
        if (!cmList.isEmpty()) {
            for (item in cmList) {
                // Person nodes take id "-1" and are leaves, carrying a name and a mobile.
                val node = TreeNode(parent, item.name, "-1", false)
                node.mobile = item.mobile
                parent.addChildNode(node)
            }
        }
    }
}
