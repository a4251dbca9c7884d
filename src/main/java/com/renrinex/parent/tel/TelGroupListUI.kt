/*
 * Shows the user's phone contact groups from the server in a pull-to-refresh list, lets the user
 * add, rename or delete a group, and opens a group's member list on tap. onCreate builds the list,
 * then starts a refresh, whose listener calls getGroupList to replace mList and redraw. A long
 * press opens an action dialog that leads to the edit dialog or a delete confirmation; these call
 * updateGroup or deleteGroup, which post to the server and, once the reply parses, start a refresh
 * again. The dialogs look up their group in mList by adapter position, and the add, edit and
 * delete requests share one blocking loading dialog.
 */
package com.renrinex.parent.tel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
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
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration
import com.zyao89.view.zloading.ZLoadingDialog

import kotlinx.android.synthetic.main.activity_list_base.*
import kotlinx.android.synthetic.main.item_tel_group.view.*

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * 电话--分组
 */
class TelGroupListUI: BaseListUI() {
    /**
     * Blocking spinner shown while an add, edit or delete request runs; it is assigned in
     * onCreate, before any click can reach updateGroup or deleteGroup.
     */
    private lateinit var dialog: ZLoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog = ZLoadingDialog(this)
        showUI()
        // showUI must run first, because it registers the refresh listener that this refresh
        // triggers to load the list.
        refresh.startRefresh()
    }

    companion object {
        /**
         * Starts this screen for a result, so the caller's onActivityResult gets back the
         * requestCode it passed.
         */
        fun goUI(baseActivity: Activity, requestCode: Int){
            val intent = Intent(baseActivity, TelGroupListUI::class.java)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }


    /**右侧添加*/
    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View){//添加
        // -1 puts dialogUpdateGroup into add mode, with an empty name and no group id.
        dialogUpdateGroup(-1)
    }

    private fun showUI() {
        tv_bar_title.text = "我的分组"//标题
        tv_bar_right.text = "添加"//右侧名称

        // The old decoration is removed before a new one is added, so calling this again does not
        // stack dividers.
        ryr_base.removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(0,2, ContextCompat.getColor(this, R.color.line_divider))
        ryr_base.addItemDecoration(itemDecoration)

        // Each row shows the group name and member count, opens the member list on tap and passes
        // its position i on long press.
        mBaseAdapter = BaseAdapter(R.layout.item_tel_group, mList, { view, item, i ->
            view.tv_group_name.text = item.getString("group_name")//分组名称
            // The count gets a "人" suffix, so "5" is shown as "5人".
            view.tv_group_num.text = item.getString("group_user_num")+"人"//分组人数
            view.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // Request code 1 is the value onActivityResult checks before reloading the
                    // groups.
                    TelGroupMemberSortListUI.goUI(this@TelGroupListUI, item.getString("id"), item.getString("group_name"), 1)//分组成员列表
                }
            })
            view.setOnLongClickListener(object :View.OnLongClickListener{
                override fun onLongClick(p0: View?): Boolean {
                    dialogLongClickCreate(i)//弹出窗--编辑 删除
                    // Returning true consumes the long press, so the row's tap action does not
                    // also run.
                    return true
                }
            })
        })

        ryr_base.adapter = mBaseAdapter

        // Load-more is turned off; the onLoadMore handler below would only refetch the whole list
        // anyway.
        refresh.setEnableLoadmore(false)

        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getGroupList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                getGroupList()
            }
        })
    }

    /*长按弹出窗--编辑 删除*/
    internal fun dialogLongClickCreate(position: Int) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_group_longclick_create, null)
        val mDialog = DialogUtil.getCenterDialog(this, view)

        val lin_group_update = view.findViewById(R.id.lin_group_update) as LinearLayout//编辑
        val tv_group_update = view.findViewById(R.id.tv_group_update) as TextView//编辑
        val lin_group_delete = view.findViewById(R.id.lin_group_delete) as LinearLayout//删除
        val tv_group_delete = view.findViewById(R.id.tv_group_delete) as TextView//删除

        // The default group's delete label is only greyed out and stays clickable, so the same
        // check is repeated in the click handler below.
        if (mList[position].getInt("default") == 1) {//默认我的分组不能删除
            tv_group_delete.setTextColor(ContextCompat.getColor(this, R.color.front_gray))
        }

        lin_group_update.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                mDialog.dismiss()
                // The action dialog closes before the edit dialog opens, so only one dialog is on
                // screen at a time.
                dialogUpdateGroup(position)
            }
        })
        lin_group_delete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                if (mList[position].getInt("default") != 1) {//默认我的分组不能删除
                    mDialog.dismiss()
                    dialogGroupDelete(position)
                }else{
                    Toast.makeText(this@TelGroupListUI, "当前分组不可删除", Toast.LENGTH_SHORT).show()
                }
            }
        })

        // Tapping outside closes the dialog with no action.
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.show()
    }

    /*删除分组--dialog*/
    private fun dialogGroupDelete(position: Int) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_group_delete, null)
        val mDialog = DialogUtil.getCenterDialog(this, view)

        val tv_group_title = view.findViewById(R.id.tv_group_title) as TextView//分组
        // The confirmation names the group so the user sees which one will be deleted.
        tv_group_title.text = mList[position].getString("group_name")
        val tv_group_no = view.findViewById(R.id.tv_group_no) as TextView
        val tv_group_ok = view.findViewById(R.id.tv_group_ok) as TextView

        tv_group_no.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                mDialog.dismiss()
            }
        })
        tv_group_ok.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                mDialog.dismiss()
                // The group id is read from mList when the user confirms, not when the dialog
                // opened.
                deleteGroup(mList[position].getString("id"))
            }
        })

        mDialog.setCanceledOnTouchOutside(true)
        mDialog.show()
    }

    /*修改分组名称 position: -1 添加 else 编辑*/
    private fun dialogUpdateGroup(position: Int) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_group_update, null)
        val mDialog = DialogUtil.getCenterDialog(this, view)

        val tv_group_title = view.findViewById(R.id.tv_group_title) as TextView//分组标题
        val lin_group_update = view.findViewById(R.id.lin_group_update) as LinearLayout//确认
        val edit_group_name = view.findViewById(R.id.edit_group_name) as EditText//分组名称
        // The -1 value picks add mode; any other value is treated as a row index into mList.
        if (position != -1) {//编辑
            tv_group_title.setText("编辑分组")
            edit_group_name.text = Editable.Factory.getInstance().newEditable(mList[position].getString("group_name"))
        }else{
            tv_group_title.setText("添加分组")
            edit_group_name.text = Editable.Factory.getInstance().newEditable("")
        }


        lin_group_update.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                mDialog.dismiss()
                if (position != -1) {//编辑
                    // Edit mode sends the group's id and its stored group_user_ids string back
                    // along with the new name; add mode sends empty strings for both.
                    updateGroup(mList[position].getString("id"), mList[position].getString("group_user_ids"), edit_group_name.text.toString())
                }else{
                    updateGroup("", "", edit_group_name.text.toString())
                }
            }
        })

        mDialog.setCanceledOnTouchOutside(true)
        mDialog.show()
    }

    /*添加分组*/
    private fun updateGroup(groupId: String, groupMember: String, groupName: String) {
        // The spinner is shown before the post and closed in onFinish; with outside touches
        // blocked, the user cannot dismiss it while the request runs.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val params = HashMap<String, String>()
        // Add and edit both use this one service; a filled or empty group_id is the only
        // difference between them.
        params["service"] = "Information_UserMobileGroup.AddGroup"
        params["group_name"] = groupName
        params["group_id"] = groupId
        params["group_user_ids"] = groupMember
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    // The server's msg field is shown as a toast. If the reply cannot be parsed,
                    // the exception is printed and no refresh starts.
                    val jsonObject = JSONObject(mResult)
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
                    // The list is reloaded from the server instead of being changed locally, so
                    // the name and count come from the server.
                    refresh.startRefresh()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Runs after either success or error, so the spinner is always closed.
                dialog.dismiss()
            }
        })
    }

    /*删除分组*/
    private fun deleteGroup(groupId: String) {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val params = HashMap<String, String>()
        // Only the group id is sent; the default-group check was already made in
        // dialogLongClickCreate.
        params["service"] = "Information_UserMobileGroup.DelGroup"
        params["group_id"] = groupId
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val jsonObject = JSONObject(mResult)
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
                    refresh.startRefresh()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }

    /*获取分组列表*/
    private fun getGroupList() {
        // No spinner is used here; the pull-to-refresh header shows progress and is stopped in
        // onFinish.
        val params = HashMap<String, String>()
        params["service"] = "Information_UserMobileGroup.GetMyGroups"
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val jsonObject = JSONObject(mResult)
                // The reply must contain an info object holding an items array; each element
                // becomes one row.
                val jsonArray = jsonObject.getJSONObject("info").getJSONArray("items")
                // Clearing and refilling the list makes it match the server's latest reply, with
                // no duplicate rows.
                mList.clear()
                for (i in 0 until jsonArray.length()) {
                    mList.add(jsonArray.getJSONObject(i))
                }
                ryr_base.adapter.notifyDataSetChanged()
                // An empty reply shows the no-data placeholder; any rows hide it again.
                if (mList.size == 0) {
                    lin_no_data.visibility = View.VISIBLE
                } else {
                    lin_no_data.visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Both indicators are stopped, whichever of them started this load.
                refresh.finishRefreshing()
                refresh.finishLoadmore()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This matches the request code 1 that the row tap passes; only RESULT_OK reloads the
        // groups.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {//分组成员列表返回
            refresh.startRefresh()
        }
    }

}
