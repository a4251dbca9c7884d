/*
 * Lets the user pick contacts from a class or staff address book, started for a result through
 * goUI with a data type and the already-selected entries. showUI reads both extras when the screen
 * is created, copies the selection into selectList, and sets the title and which filter rows
 * appear from the data type. The organization row, shown only for the notify, meeting and SMS
 * types, opens OrganizationListUI with a matching key.
 */
package com.renrinex.parent.list

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.LinearLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.organization.OrganizationListUI
import com.renrinex.parent.tel.info.TreeNode
import kotlinx.android.synthetic.main.ui_phone_tree_list.*
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event

/**
 * 选择通讯录-组织
 */
@ContentView(R.layout.ui_phone_tree_list)
class PhoneTreeListUI : BaseActivity() {

    /**
     * Type codes 0 to 4 decide the title and whether the organization and filter rows appear; the
     * two strings are the Intent extra keys.
     */
    companion object {
        const val DATA_CLASS = 0 // 班级通讯录
        const val DATA_TEACHER = 1 // 教职工通讯录
        const val DATA_TEACHER_NOTIFY = 2 // 教职工思好台-通知
        const val DATA_TEACHER_MEETING = 3 // 教职工思好台-会议
        const val DATA_TEACHER_SMS = 4 // 教职工思好台-短信

        const val DATA_TYPE = "DataType" // 数据类型
        const val INTENT_LIST = "IntentList" // 已选中列表

        /**
         * The caller gets this screen's result back through onActivityResult under requestCode;
         * intentList carries the entries already selected.
         */
        fun goUI(baseActivity: BaseActivity, dataType: Int, intentList: ArrayList<String>, requestCode: Int) {
            val intent = Intent(baseActivity, PhoneTreeListUI::class.java).apply {
                putExtra(DATA_TYPE, dataType)
                putExtra(INTENT_LIST, intentList)
            }
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    private var dataType: Int = 0
    private var isAllSelect: Boolean = false // 是否全选
    private val phoneTreeList = ArrayList<TreeNode>()
    private val selectList = ArrayList<String>() // 已选中列表

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
    }

    private fun showUI() {
        // 初始化数据
        dataType = intent.getIntExtra(DATA_TYPE, 0)
        // The non-null assertion requires the list extra; goUI always supplies it, so only other
        // launch paths could make this throw.
        selectList.addAll(intent.getStringArrayListExtra(INTENT_LIST)!!)

        // 设置顶部名称
        when (intent.getIntExtra(DATA_TYPE, -1)) {
            DATA_CLASS -> tv_bar_title.text = "班级通讯录"
            DATA_TEACHER, DATA_TEACHER_NOTIFY, DATA_TEACHER_MEETING, DATA_TEACHER_SMS -> tv_bar_title.text = "教职工通讯录"
            else -> tv_bar_title.text = ""
        }

        tv_bar_right.text = "全选"

        // Only types 2, 3 and 4 show the two rows; types 0 and 1 hide them.
        when (intent.getIntExtra(DATA_TYPE, -1)) {
            DATA_TEACHER_NOTIFY, DATA_TEACHER_MEETING, DATA_TEACHER_SMS -> {
                lin_organization_mine.visibility = View.VISIBLE
                lin_search_filter.visibility = View.VISIBLE
            }
            else -> {
                lin_organization_mine.visibility = View.GONE
                lin_search_filter.visibility = View.GONE
            } // 不显示
        }

    }

    @Event(R.id.dialog_back, type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    @Event(R.id.tv_bar_right, type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
    }

    @Event(R.id.lin_organization_mine, type = View.OnClickListener::class)
    private fun onClickOrganizationMine(view: View) {
        // Any other type starts nothing, and its row is hidden anyway; each launch uses request
        // code 1.
        when (intent.getIntExtra(DATA_TYPE, -1)) {
            DATA_TEACHER_NOTIFY -> OrganizationListUI.goUI(this, "notify", 1)
            DATA_TEACHER_MEETING -> OrganizationListUI.goUI(this, "meeting", 1)
            DATA_TEACHER_SMS -> OrganizationListUI.goUI(this, "sms", 1)
        }
    }

    @Event(R.id.lin_search_filter, type = View.OnClickListener::class)
    private fun onClickSearchFilter(view: View) {

    }

    @Event(R.id.tv_ok, type = View.OnClickListener::class)
    private fun onClickOk(view: View) {

    }

}
