/*
 * Shows a two-level checklist of groups and their users fetched from the server, and returns the
 * ids and names of the checked users to the activity that started it. goUI starts it for a result,
 * and the request type it carries is sent to the server as "type". onCreate sets up the list and
 * starts a refresh, whose listener calls getGroupList to rebuild dataList. dataList is one flat
 * list in which each group row, marked by a null parent id, is followed by its users, whose parent
 * id is that group's id. Checkbox taps change organizationChecked (0 unchecked, 1 checked, 2
 * disabled user) and organizationOpen across dataList, then redraw the whole list; onClickOk
 * collects the checked users.
 */
package com.renrinex.parent.organization

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.organization.info.OrganizationInfo
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

class OrganizationListUI : BaseListUI() {

    companion object {
        /**
         * The caller gets the selection back in its onActivityResult under the same requestCode;
         * requestType is read back from the "RequestType" extra in getGroupList.
         */
        fun goUI(baseActivity: Activity, requestType: String, requestCode: Int) {
            val intent = Intent(baseActivity, OrganizationListUI::class.java)
            intent.putExtra("RequestType", requestType)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Shared by the adapter binder, the click handlers, checkList and getGroupList; it is only
     * changed in place, and the order from getGroupList keeps each group's users directly after
     * the group row.
     */
    val dataList = ArrayList<OrganizationInfo>()
    private var adapter: BaseAdapter<OrganizationInfo>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // showUI has to run first because it installs the adapter and the refresh listener;
        // without it the refresh started here would never call getGroupList.
        showUI()

        (findViewById(R.id.refresh) as TwinklingRefreshLayout).startRefresh()
    }

    /**
     * 选择的特殊处理
     */
    @Event(R.id.tv_list_ok, type = View.OnClickListener::class)
    private fun onClickOk(view: View) {
        // With no user checked the tap does nothing, so an empty selection is never returned.
        if (!checkList()) return

        val teacherIdList = ArrayList<String>()
        val teacherNameList = ArrayList<String>()
        dataList.forEach {
            // Only user rows (non-empty parent id) in state 1 are taken; group rows and disabled
            // users are skipped. Example: group G checked with users u1 in state 1 and u2 in state
            // 2 returns only u1.
            if ((it.organizationParentId?.isNotEmpty() ?: false) && it.organizationChecked == 1) {
                teacherIdList.add(it.organizationId.toString())
                teacherNameList.add(it.organizationName.toString())
            }
        }

        val intent = Intent()
        // The two lists are filled in the same loop, so index i in each refers to the same user.
        intent.putExtra("TeacherIdList", teacherIdList)
        intent.putExtra("TeacherNameList", teacherNameList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun checkList(): Boolean {
        // Uses the same test as onClickOk, so the OK button colour set from this always matches
        // whether OK will return anything.
        val count = dataList.count { (it.organizationParentId?.isNotEmpty() ?: false) && it.organizationChecked == 1 }
        return count > 0
    }

    private fun showUI() {
        (findViewById(R.id.tv_bar_title) as AppCompatTextView).text = "我的分组"
        (findViewById(R.id.tv_list_ok) as AppCompatTextView).visibility = View.VISIBLE

        (findViewById(R.id.ryr_base) as RecyclerView).removeItemDecoration(itemDecoration)
        // The old decoration is removed from the RecyclerView before the field is replaced, so the
        // earlier instance does not stay attached.
        itemDecoration = SpacesItemDecoration(0, 2, ContextCompat.getColor(this, R.color.line_divider))

        // The binder runs for every row shown; both row layouts are hidden first because recycled
        // views keep the state of the row they showed before, then only the layout for this row
        // type is shown.
        adapter = BaseAdapter<OrganizationInfo>(R.layout.item_organization_group, dataList, { itemView, itemData, _ ->
            (itemView.findViewById(R.id.lin_organization_group) as LinearLayout).visibility = View.GONE
            (itemView.findViewById(R.id.lin_organization_child) as LinearLayout).visibility = View.GONE

            // A null parent id marks a group row, as built in getGroupList; every other row is
            // drawn as a user.
            if (itemData.organizationParentId == null) {
                (itemView.findViewById(R.id.lin_organization_group) as LinearLayout).visibility = View.VISIBLE
                (itemView.findViewById(R.id.tv_organization_group_name) as TextView).text = itemData.organizationName
                // The group checkbox icon follows the state; any value outside 0 to 2 leaves
                // whatever icon the recycled view already had.
                when (itemData.organizationChecked) {
                    0 -> (itemView.findViewById(R.id.img_organization_group_check) as ImageView).setImageResource(R.mipmap.icon_checkbox_unchecked)
                    1 -> (itemView.findViewById(R.id.img_organization_group_check) as ImageView).setImageResource(R.mipmap.icon_checkbox_checked)
                    2 -> (itemView.findViewById(R.id.img_organization_group_check) as ImageView).setImageResource(R.mipmap.icon_checkbox_nochecked)
                }
                if (itemData.organizationOpen) {
                    (itemView.findViewById(R.id.img_organization_group) as ImageView).setImageResource(R.mipmap.ic_sub_blue)
                } else if (itemData.organizationOpen == false) {
                    (itemView.findViewById(R.id.img_organization_group) as ImageView).setImageResource(R.mipmap.ic_add_blue)
                }
                (itemView.findViewById(R.id.img_organization_group) as ImageView).setOnClickListener {
                    // Flips the group's open flag and copies it to each of its users, because a
                    // user row decides its visibility only from its own flag.
                    itemData.organizationOpen = !itemData.organizationOpen
                    dataList.forEach {
                        if (it.organizationParentId?.isNotEmpty() ?: false && it.organizationParentId == itemData.organizationId) {
                            it.organizationOpen = itemData.organizationOpen
                        }
                    }
                    (findViewById(R.id.ryr_base) as RecyclerView).adapter!!.notifyDataSetChanged()
                }
                (itemView.findViewById(R.id.img_organization_group_check) as ImageView).setOnClickListener {
                    // Any state but 0 becomes 0, and 0 becomes 1; the new state goes to each user
                    // of the group that is not disabled. Example: unchecked group with u1=0, u2=2,
                    // u3=1 becomes 1 with u1=1, u3=1 and u2 still 2.
                    itemData.organizationChecked = if (itemData.organizationChecked == 0) 1 else 0
                    dataList.forEach {
                        if (it.organizationParentId?.isNotEmpty() ?: false && it.organizationParentId == itemData.organizationId && it.organizationChecked != 2) {
                            it.organizationChecked = itemData.organizationChecked
                        }
                    }
                    (findViewById(R.id.ryr_base) as RecyclerView).adapter!!.notifyDataSetChanged()

                    // After each change the OK button turns blue when at least one user is checked
                    // and gray otherwise.
                    if (checkList()) {
                        (findViewById(R.id.tv_list_ok) as AppCompatTextView).setBackgroundColor(ContextCompat.getColor(this@OrganizationListUI, R.color.bg_blue))
                    } else {
                        (findViewById(R.id.tv_list_ok) as AppCompatTextView).setBackgroundColor(ContextCompat.getColor(this@OrganizationListUI, R.color.bg_gray))
                    }
                }
            } else {
                // A user row is shown only when its own open flag is true; getGroupList creates
                // every row closed, so groups start collapsed.
                if (itemData.organizationOpen) {
                    (itemView.findViewById(R.id.lin_organization_child) as LinearLayout).visibility = View.VISIBLE
                } else if (itemData.organizationOpen == false) {
                    (itemView.findViewById(R.id.lin_organization_child) as LinearLayout).visibility = View.GONE
                }
                (itemView.findViewById(R.id.tv_organization_child_name) as TextView).text = itemData.organizationName
                (itemView.findViewById(R.id.tv_organization_child_phone) as TextView).text = itemData.organizationPhone
                // Disabled users (2) get gray text and an INVISIBLE checkbox, which keeps its
                // space so rows stay aligned.
                when (itemData.organizationChecked) {
                    0 -> {
                        (itemView.findViewById(R.id.tv_organization_child_name) as TextView).setTextColor(ContextCompat.getColor(this, R.color.front_black))
                        (itemView.findViewById(R.id.tv_organization_child_phone) as TextView).setTextColor(ContextCompat.getColor(this, R.color.front_black))
                        (itemView.findViewById(R.id.img_organization_child_check) as ImageView).visibility = View.VISIBLE
                        (itemView.findViewById(R.id.img_organization_child_check) as ImageView).setImageResource(R.mipmap.icon_checkbox_unchecked)
                    }
                    1 -> {
                        (itemView.findViewById(R.id.tv_organization_child_name) as TextView).setTextColor(ContextCompat.getColor(this, R.color.front_black))
                        (itemView.findViewById(R.id.tv_organization_child_phone) as TextView).setTextColor(ContextCompat.getColor(this, R.color.front_black))
                        (itemView.findViewById(R.id.img_organization_child_check) as ImageView).visibility = View.VISIBLE
                        (itemView.findViewById(R.id.img_organization_child_check) as ImageView).setImageResource(R.mipmap.icon_checkbox_checked)
                    }
                    2 -> {
                        (itemView.findViewById(R.id.tv_organization_child_name) as TextView).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
                        (itemView.findViewById(R.id.tv_organization_child_phone) as TextView).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
                        (itemView.findViewById(R.id.img_organization_child_check) as ImageView).visibility = View.INVISIBLE
                        (itemView.findViewById(R.id.img_organization_child_check) as ImageView).setImageResource(R.mipmap.icon_checkbox_nochecked)
                    }
                }
                (itemView.findViewById(R.id.img_organization_child_check) as ImageView).setOnClickListener {
                    // Disabled users ignore taps, so their state stays 2.
                    if (itemData.organizationChecked == 2) return@setOnClickListener
                    itemData.organizationChecked = if (itemData.organizationChecked == 0) 1 else 0
                    when (itemData.organizationChecked) {
                        0 -> {
                            dataList.forEach {
                                // Unchecking one user also unchecks its group row, found by a null
                                // or empty parent id and an id equal to this user's parent id.
                                if (it.organizationParentId?.isEmpty() ?: true && it.organizationId == itemData.organizationParentId) {
                                    it.organizationChecked = itemData.organizationChecked
                                }
                            }
                        }
                        1 -> {
                            // Both lists cover the enabled users of the same group, including the
                            // one just checked; only their sizes are used.
                            val checkedCount = ArrayList<OrganizationInfo>()
                            val enableCount = ArrayList<OrganizationInfo>()
                            dataList.forEach {
                                if (it.organizationParentId?.isNotEmpty() ?: false && it.organizationParentId == itemData.organizationParentId && it.organizationChecked != 2) {
                                    enableCount.add(it)
                                    if (it.organizationChecked == 1) {
                                        checkedCount.add(it)
                                    }
                                }
                            }
                            // The group is checked only when every enabled user in it is checked.
                            // Example: enabled u1 already 1 and u2 just set to 1 gives 2 and 2, so
                            // the group becomes 1; if u1 were still 0 the sizes would be 2 and 1
                            // and the group would not change.
                            if (enableCount.size == checkedCount.size) {
                                dataList.forEach {
                                    if (it.organizationParentId?.isEmpty() ?: true && it.organizationId == itemData.organizationParentId) {
                                        it.organizationChecked = itemData.organizationChecked
                                    }
                                }
                            }
                        }
                    }
                    (findViewById(R.id.ryr_base) as RecyclerView).adapter!!.notifyDataSetChanged()

                    if (checkList()) {
                        (findViewById(R.id.tv_list_ok) as AppCompatTextView).setBackgroundColor(ContextCompat.getColor(this@OrganizationListUI, R.color.bg_blue))
                    } else {
                        (findViewById(R.id.tv_list_ok) as AppCompatTextView).setBackgroundColor(ContextCompat.getColor(this@OrganizationListUI, R.color.bg_gray))
                    }
                }
            }
        })
        (findViewById(R.id.ryr_base) as RecyclerView).adapter = adapter
        (findViewById(R.id.refresh) as TwinklingRefreshLayout).setEnableLoadmore(false)
        (findViewById(R.id.refresh) as TwinklingRefreshLayout).setOnRefreshListener(object : RefreshListenerAdapter() {
            // A pull to refresh reloads the whole list, which drops all current checks.
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getGroupList()
            }

            // Load more is turned off just above, but if triggered it also reloads the full list
            // rather than adding a page.
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                getGroupList()
            }
        })
    }

    private fun getGroupList() {
        val params = HashMap<String, String>()
        // The service name picks the server action and "type" is the value given to goUI.
        params["service"] = "Information_UserMobileGroup.GetMyGroupUsers"
        params["type"] = intent.getStringExtra("RequestType")
        NetUtils.post(this@OrganizationListUI, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // The list is rebuilt from nothing on each success, so check and open states are
                // reset by every refresh.
                dataList.clear()

                val result = JSONObject(mResult)
                val groupList = result.getJSONObject("info").getJSONArray("items")
                // When the array is empty the range 0..-1 is empty and nothing is added.
                for (i in 0..(groupList.length() - 1)) {
                    val groupItem: JSONObject = groupList.getJSONObject(i)
                    val id = groupItem.getString("id")
                    val group = groupItem.getString("group_name")
                    // Group rows carry an empty phone, a null parent id, state 0 and a closed
                    // flag.
                    val groupData = OrganizationInfo(id, group, "", null, 0, false)
                    dataList.add(groupData)

                    val userList = groupItem.getJSONArray("user_list")
                    for (j in 0..(userList.length() - 1)) {
                        val userItem = userList.getJSONObject(j)
                        val userId = userItem.getString("id")
                        val userName = userItem.getString("user_name")
                        val userPhone = userItem.getString("mobile")
                        // The parent id is the enclosing group's id, which is how the click
                        // handlers find a user's group and a group's users.
                        val userParent = groupItem.getString("id")
                        // is_disabled equal to 1 gives state 2; any other value gives 0.
                        val userCheck = if (userItem.getInt("is_disabled") == 1) 2 else 0
                        val userData = OrganizationInfo(userId, userName, userPhone, userParent, userCheck, false)
                        dataList.add(userData)
                    }
                }
                (findViewById(R.id.ryr_base) as RecyclerView).adapter!!.notifyDataSetChanged()

                // The no-data view is shown only when the server returned no groups at all.
                if (dataList.size == 0) {
                    (findViewById(R.id.lin_no_data) as LinearLayout).visibility = View.VISIBLE
                } else {
                    (findViewById(R.id.lin_no_data) as LinearLayout).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                // The application context from x.app() is used for the toast instead of this
                // activity.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Both finishers are called after either outcome, so the refresh indicator always
            // stops.
            override fun onFinish() {
                (findViewById(R.id.refresh) as TwinklingRefreshLayout).finishRefreshing()
                (findViewById(R.id.refresh) as TwinklingRefreshLayout).finishLoadmore()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A refresh is started only for request code 1 with RESULT_OK; other results leave the
        // list as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            (findViewById(R.id.refresh) as TwinklingRefreshLayout).startRefresh()
        }
    }

    @Event(R.id.tv_bar_leftImg, type = View.OnClickListener::class)
    private fun onClickRight(view: View) {

    }

}
