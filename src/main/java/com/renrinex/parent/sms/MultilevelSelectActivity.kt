/*
 * Shows a tree of departments and their people, or of class groups, fetched from the server, lets
 * the user tick nodes, and returns the ticked leaves to the caller as SelectInfo items. onBindData
 * builds the adapter and loads one of the two trees into mList. Every later action (row taps,
 * select all, results from the organization and search screens) edits isSelect on the shared
 * TreeNode objects, then calls updateSelectList to rebuild mSelectList from those flags and
 * refreshes the count label. Only nodes that carry a mobile value end up in the result. The ok
 * button collects again and finishes with RESULT_OK.
 */
package com.renrinex.parent.sms

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.info.SelectInfo
import com.renrinex.parent.list.TeacherSortListUI
import com.renrinex.parent.organization.OrganizationListUI
import com.renrinex.parent.sms.adapter.MultilevelSelectAdapter
import com.renrinex.parent.sms.info.ClassAddressBookBean
import com.renrinex.parent.sms.info.ClassListBean
import com.renrinex.parent.sms.info.StaffAddressBookBean
import com.renrinex.parent.tel.info.ChildrenBean
import com.renrinex.parent.tel.info.ChildrenMobileBean
import com.renrinex.parent.tel.info.TreeNode
import com.renrinex.parent.utils.NetUtil

/**
 * 树状多级选择器
 */
class MultilevelSelectActivity : BaseActivity() {

    /**
     * Created in onBindData and used with !!, so every callback assumes onBindData has already
     * run.
     */
    var mAdapter: MultilevelSelectAdapter? = null
    /**
     * Copied from DataType in onBindData. Values 1 to 4 load the staff tree and any other value
     * loads the class tree; the value 0 also changes how onChangeChildSelect flags children.
     */
    var mType = 0       // 选人类型
    /**
     * Ids passed in by the caller. Once the staff tree has loaded, nodes with these ids start
     * ticked.
     */
    private val intentList = ArrayList<String>()    // 当前已经选中的人
    /**
     * Root nodes of the loaded tree; each root reaches its subtree through childList.
     */
    private var mList = ArrayList<TreeNode>()
    /**
     * True means the next click on the right-hand button ticks everything; false means the next
     * click clears everything.
     */
    var isAllSelect = true  // 是否全选state 默认为true
    /**
     * Rebuilt from the isSelect flags. It can hold the same id more than once when one person
     * appears under several departments.
     */
    private var mSelectList = ArrayList<SelectInfo>()   // 选中的人

    override fun onResultLayoutResId(): Int = R.layout.activity_multilevel_select

    override fun onInitView() {
        super.onInitView()

        intentList.addAll(intent.getStringArrayListExtra("IntentList"))

        // Only types 2, 3 and 4 show the organization and search entries. The click handlers below
        // map these same types to "notify", "meeting" and "sms".
        when(intent.getIntExtra("DataType", -1)) {
            2, 3, 4 -> {
                findViewById<LinearLayout>(R.id.lin_organization_mine).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lin_search_filter).visibility = View.VISIBLE
            }

            else -> {
                findViewById<LinearLayout>(R.id.lin_organization_mine).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lin_search_filter).visibility = View.GONE
            }
        }

        // Refreshes mSelectList first, so the search screen receives the ids that are ticked right
        // now. The trailing 2 matches the request code branch handled in onActivityResult.
        findViewById<LinearLayout>(R.id.lin_search_filter).setOnClickListener {
            updateSelectList()
            val list = ArrayList<String>()
            // Duplicates are kept: selections with ids a, b, a give the list ["a", "b", "a"].
            mSelectList.map {
                it.selectId
            }.apply {
                list.addAll(this)
            }
            when(intent.getIntExtra("DataType", -1)) {
                2 -> {
                    TeacherSortListUI.goUI(this, true, list, "notify", 2)
                }
                3 -> {
                    TeacherSortListUI.goUI(this, true, list, "meeting", 2)
                }
                4 -> {
                    TeacherSortListUI.goUI(this, true, list, "sms", 2)
                }
                else -> {

                }
            }
        }

        // No ids are passed to this screen. The trailing 1 matches the first request code branch
        // in onActivityResult.
        findViewById<LinearLayout>(R.id.lin_organization_mine).setOnClickListener {
            when (intent.getIntExtra("DataType", -1)) {
                2 -> {
                    OrganizationListUI.goUI(this, "notify", 1)
                }
                3 -> {
                    OrganizationListUI.goUI(this, "meeting", 1)
                }
                4 -> {
                    OrganizationListUI.goUI(this, "sms", 1)
                }
                else -> {

                }
            }
        }

        /**
         * 全选 / 取消全选切换
         */
        onSetRight("全选", View.OnClickListener {
            // Pushes the current isAllSelect value onto every root and, through
            // onChangeChildSelect, onto every descendant. After a tick-all pass the label becomes
            // "取消全选", and after a clear pass it returns to "全选".
            for (item in mList) {
                item.isSelect = isAllSelect
                onChangeChildSelect(item, isAllSelect)
            }
            mAdapter!!.notifyDataSetChanged()
            if (isAllSelect) {
                onSetRight("取消全选", null)
            } else {
                onSetRight("全选", null)
            }
            // The flip must come after the loop and the label choice, because both of them read
            // the old value.
            isAllSelect = !isAllSelect
            updateSelectList()
            findViewById<TextView>(R.id.tv_select_num).text = "(已选${getSelectNum()}人)"
        })

        onSetBackClick(View.OnClickListener {
            onBackPressed()
        })

        // Collects from the tree flags rather than reusing mSelectList, so the result matches the
        // tree as it stands. The same list is stored under both "info" and "SelectList".
        findViewById<RelativeLayout>(R.id.rl_select_ok).setOnClickListener {
            mSelectList.clear()
            for (item in mList) {
                onAddChildSelect(item)
            }
            val intent = Intent()
            intent.putExtra("info", mSelectList)
            intent.putExtra("SelectList", mSelectList)
            setResult(RESULT_OK, intent)
            finish()
        }

    }

    /**
     * 选中递归修改
     */
    fun onChangeChildSelect(item: TreeNode?, isSelect: Boolean) {

        // Does nothing for a null item. With mType 0, each child is flagged directly. Otherwise
        // the loop only flags children that have a childList, and leaf children are flagged when
        // the recursive call reaches its else branch. Either way, every descendant ends up with
        // the same value.
        if (item != null) {
            if (item.childList != null) {
                for (items in item.childList) {
                    if (mType == 0) {
                        items.isSelect = isSelect
                    } else {
                        if (items.childList != null) {
                            items.isSelect = isSelect
                        }
                    }
                    onChangeChildSelect(items, isSelect)
                }
            } else {
                item.isSelect = isSelect
            }
        }
    }

    /**
     * Depth-first walk that adds each descendant that is ticked and has a non-null mobile; the
     * node passed in is never tested itself. Example: root, then department D, then P1 (ticked)
     * and P2. D has no mobile, so only P1 is added. The list is appended to without clearing, so
     * callers clear it first.
     */
    private fun onAddChildSelect(item: TreeNode?) {
        if (item != null) {
            if (item.childList != null) {
                for (items in item.childList) {
                    if (items.isSelect) {
                        if (items.mobile != null) {
                            mSelectList.add(SelectInfo(items.id, items.name))
                        }
                    }
                    onAddChildSelect(items)
                }
            }
        }
    }

    override fun onBindData() {
        super.onBindData()

        // A missing extra gives 0 here, which loads the class tree with add_type "class". The when
        // blocks that read DataType with a default of -1 fall to their else branches instead.
        mType = intent.getIntExtra("DataType", 0)

        mList = ArrayList()
        mAdapter = MultilevelSelectAdapter(this, mType)
        val mListView = findViewById<ListView>(R.id.multilevelSelect_listview)
        mListView.adapter = mAdapter
        // A row tap flips the tapped node, cascades the new value to its subtree, redraws and
        // recounts. Ancestors are not updated when their children change.
        mAdapter!!.setListener(object : MultilevelSelectAdapter.MultilevelSelectAdapterListener {

            override fun onSelect(item: TreeNode?) {
                item!!.isSelect = !item.isSelect
                onChangeChildSelect(item, item.isSelect)
                mAdapter!!.notifyDataSetChanged()
                updateSelectList()
                findViewById<TextView>(R.id.tv_select_num).text = "(已选${getSelectNum()}人)"
            }
        })
        when (mType) {
            1, 2, 3, 4 -> {
                onGetStaffData()
            }
            else -> {
                onGetClassData()
            }
        }
    }

    /**
     * Types 2 to 4 call GetMyOrgs with a matching type parameter. Any other value that reaches
     * here, which from onBindData means type 1, calls GetInsideOrg with an empty map.
     */
    private fun onGetStaffData() {
        dialog!!.show()
        val map = HashMap<String, String>()
        var url = ""
        when (intent.getIntExtra("DataType", -1)) {
            2 -> {
                url = "Approve_Approve.GetMyOrgs"
                map["type"] = "notify"
            }
            3 -> {
                url = "Approve_Approve.GetMyOrgs"
                map["type"] = "meeting"
            }
            4 -> {
                url = "Approve_Approve.GetMyOrgs"
                map["type"] = "sms"
            }
            else -> {
                url = "Sms_SmsSend.GetInsideOrg"

            }
        }
        NetUtil.onPost_Teacher(this, url, map, StaffAddressBookBean::class.java, object : NetUtil.NetCallBackListener<StaffAddressBookBean> {

            override fun onSuccess(m: StaffAddressBookBean?) {
                dialog!!.dismiss()
                for (item in m!!.info.org_list) {
                    val node = TreeNode(null, item.org_name, item.id, false)
                    initTreeRoot(node, item.children, item.children_mobile)
                    mList.add(node)
                }
                mAdapter!!.setOldTree(mList)
                // Preselection runs only after the whole tree is built, because updateUISelect
                // descends only existing childList entries. Root nodes are never matched
                // themselves.
                for (item in mList) {
                    updateUISelect(item, intentList)
                }
                updateSelectList()
                findViewById<TextView>(R.id.tv_select_num).text = "(已选${getSelectNum()}人)"
            }

            // On error only the dialog is dismissed. mList stays empty and the count label keeps
            // its previous text.
            override fun onError(error: String?) {
                dialog!!.dismiss()
            }
        })
    }

    private fun onGetClassData() {
        dialog!!.show()
        val map = HashMap<String, String>()
        // Type 0 sends add_type "class". Unlike the staff tree, intentList is never applied to
        // this tree, so the count starts from the flags built as false.
        if (mType == 0) {
            map["add_type"] = "class"
        } else if (mType == 1) {
            map["add_type"] = "parents"
        }
        NetUtil.onPost_Teacher(this, "Sms_SmsSend.GetParentsOrg", map, ClassAddressBookBean::class.java, object : NetUtil.NetCallBackListener<ClassAddressBookBean> {

            override fun onSuccess(m: ClassAddressBookBean?) {
                dialog!!.dismiss()
                for (item in m!!.info.org_list) {
                    val node = TreeNode(null, item.name, item.id, false)
                    initTreeRootForClass(node, item.class_list)
                    mList.add(node)
                }
                mAdapter!!.setOldTree(mList)
                updateSelectList()
                findViewById<TextView>(R.id.tv_select_num).text = "(已选${getSelectNum()}人)"
            }

            override fun onError(erro: String?) {
                dialog!!.dismiss()
            }
        })
    }

    /**
     * 递归构建员工树：先加下级部门，再加部门下的人员
     */
    private fun initTreeRoot(parent: TreeNode, cList: List<ChildrenBean>?, cmList: List<ChildrenMobileBean>?) {
        // Each subtree is built before its node is attached, so a node is complete when it joins
        // its parent. Null or empty lists add nothing.
        if (cList != null && cList.isNotEmpty()) {
            for (bean in cList) {
                val node = TreeNode(parent, bean.org_name, bean.id, false)
                initTreeRoot(node, bean.children, bean.children_mobile)
                parent.addChildNode(node)
            }
        }
        if (cmList != null && cmList.isNotEmpty()) {
            for (bean in cmList) {
                val node = TreeNode(parent, bean.name, bean.id, false)
                // Person nodes get a mobile and so become collectible by onAddChildSelect;
                // department nodes keep a null mobile.
                node.mobile = bean.mobile
                parent.addChildNode(node)
            }
        }
    }

    /**
     * 递归构建班级树
     */
    private fun initTreeRootForClass(parent: TreeNode, cList: List<ClassListBean>?) {
        if (cList != null && cList.isNotEmpty()) {
            for (bean in cList) {
                val node = TreeNode(parent, bean.name, bean.id, false)
                initTreeRootForClass(node, bean.class_list)
                // This check runs after initTreeRootForClass has attached the node's children. A
                // node whose childList is still null is a class and gets the "-1" mobile, so
                // onAddChildSelect will collect it.
                if (node.childList == null) {
                    node.mobile = "-1"
                }
                parent.addChildNode(node)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes handle results the same way, apart from the log line. The returned ids
        // replace the current selection: every non-root node is ticked only if its id is in the
        // list, so anything ticked before but missing from the list is cleared.
        when (requestCode) {
            1 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        val selectTeacherList = arrayListOf<String>()
                        // Duplicates are removed here: ["a", "b", "a"] becomes ["a", "b"].
                        selectTeacherList.addAll(data!!.getStringArrayListExtra("TeacherIdList").distinct())
                        val buffer = StringBuffer()
                        selectTeacherList.forEachIndexed { index, s ->
                            buffer.append("$s,")
                        }
                        if (buffer.length > 0) {
                            buffer.apply {
                                // 删除最后一个， 字符串
                                deleteCharAt(length - 1)
                            }
                        }
                        for (item in mList) {
                            updateUISelect(item, selectTeacherList)
                        }
                        mAdapter!!.notifyDataSetChanged()
                        updateSelectList()
                        findViewById<TextView>(R.id.tv_select_num).text = "(已选${getSelectNum()}人)"
                    }
                }
            }

            2 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        val selectTeacherList = arrayListOf<String>()
                        selectTeacherList.addAll(data!!.getStringArrayListExtra("TeacherIdList").distinct())
                        Log.d("TeacherIdList", "${selectTeacherList.size}")
                        val buffer = StringBuffer()
                        selectTeacherList.forEachIndexed { index, s ->
                            buffer.append("$s,")
                        }
                        if (buffer.length > 0) {
                            buffer.apply {
                                // 删除最后一个， 字符串
                                deleteCharAt(length - 1)
                            }
                        }
                        for (item in mList) {
                            updateUISelect(item, selectTeacherList)
                        }
                        mAdapter!!.notifyDataSetChanged()
                        updateSelectList()
                        findViewById<TextView>(R.id.tv_select_num).text = "(已选${getSelectNum()}人)"
                    }
                }
            }

            else -> {

            }
        }
    }

    /**
     * Works on descendants only. Any node whose id is in the list is ticked, including department
     * nodes and each copy of a person listed under two departments.
     */
    private fun updateUISelect(treeNode: TreeNode, selectTeacherList: List<String>) {
        if (treeNode.childList != null) {
            for (item in treeNode.childList) {
                // 获取已经选中的老师的id，然后设置老师选中状态
                if (selectTeacherList.any { it == item.id }) {
                    item.isSelect = true
                } else {
                    item.isSelect = false
                }
                updateUISelect(item, selectTeacherList)
            }
        }
    }

    private fun updateSelectList() {
        // Clearing first keeps repeated calls from piling up entries.
        mSelectList.clear()
        for (item in mList) {
            onAddChildSelect(item)
        }
    }

    /**
     * Counts distinct ids, so a person reached through two departments is counted once: selectIds
     * a, b, a give 2.
     */
    private fun getSelectNum(): Int {
        val selectIdList = mutableListOf<String>()
        mSelectList.map {
            selectIdList.add(it.selectId)
        }
        return selectIdList.distinct().size
    }

    companion object {
        /**
         * 启动页面
         */
        fun goUI(baseActivity: BaseActivity, titleStr: String, dataType: Int, intentList: ArrayList<String>, requestCode: Int) {
            baseActivity.apply {
                val intent = Intent(baseActivity, MultilevelSelectActivity::class.java)
                intent.putExtra("TITLE", titleStr)
                intent.putExtra("DataType", dataType)
                intent.putExtra("IntentList", intentList)
                startActivityForResult(intent, requestCode)
            }
        }
    }
}
