/*
 * Shows a letter-indexed list of parent or student entries fetched from the server and returns the
 * ones the user picks. The caller starts it through goUI, which passes the org type, title and
 * single or multiple mode as extras that later code reads back. onCreate builds the adapter over
 * the shared list, then requests data. The response fills list, sorts it by letters with
 * PinyinComparator and refreshes the adapter. Taps flip check flags on the same OrgModel objects,
 * the OK button's color tracks whether any is checked, and confirming sends the checked items back
 * as the result.
 */
package com.renrinex.parent.list.org

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Toast
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseSortListUI
import com.renrinex.parent.network.NetUtils
import java.util.Collections
import kotlinx.android.synthetic.main.activity_base_sort_list.*
import kotlinx.android.synthetic.main.item_student_sort.view.*
import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

class OrgSortListUI : BaseSortListUI(){
    companion object {
        //第一个参数上下文，第二个参数：请求类型（0家长、1学生），第三个参数：标题，第四个参数：是否多选，第五个参数：请求码
        fun goUI(mContext: Activity,orgType:Int,titleName:String, isMultiple:Boolean, requestCode:Int){
            // The result reaches the caller's onActivityResult under requestCode; these extra keys
            // must match the ones read in showUI, getOrgList, checkStudent and btnMultiple.
            mContext.startActivityForResult(Intent(mContext,OrgSortListUI::class.java).apply {
                putExtra("OrgType",orgType)
                putExtra("TitleName",titleName)
                putExtra("Multiple",isMultiple)
            }, requestCode)
        }
    }
    /**
     * Backing list shared by the adapter, the section lookups and the selection methods; it stays
     * empty until the server response arrives.
     */
    var list:ArrayList<OrgModel> = arrayListOf()
    var adapter:BaseAdapter<OrgModel>?=null
    val pinyinComparator=PinyinComparator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI must run first, because it creates the adapter that the response handler in
        // getOrgList dereferences with !!.
        showUI()
        getOrgList()
    }

    //确定
    @Event(R.id.tv_list_ok,type = View.OnClickListener::class)
    private fun onClickOk(view:View){
        //分组成员
        returnStudentList()
    }

    //多选
    @Event(R.id.tv_bar_right,type = View.OnClickListener::class)
    private fun onClickRight(view: View){
        btnMultiple()
    }

    //返回选中的分组成员及成员
    private fun returnStudentList(){
        var mList:ArrayList<OrgModel> = arrayListOf()
        // Keeps the checked entries in list order.
        list.indices.filter { list[it].check }.mapTo(mList) { list[it] }
        if (mList.size==0){
            // With nothing checked the screen just goes back without setting a result.
            onBackPressed()
        }else{
            var mIntent= Intent().apply {
                // OrgModel is Serializable, which lets the ArrayList travel as the "data" extra.
                putExtra("data",mList)
            }
            setResult(Activity.RESULT_OK,mIntent)
            finish()
        }
    }

    //title上的显示
    private fun showUI(){
        tv_bar_title.text=intent.getStringExtra("TitleName")
        tv_list_ok.visibility=View.VISIBLE
        // In single mode the right label is blank, though clicks on it still reach btnMultiple.
        if (intent.getBooleanExtra("Multiple",false)){
            tv_bar_right.text="全选"
        }else{
            tv_bar_right.text=""
        }

        //布局填入数据
        adapter= BaseAdapter(R.layout.item_student_sort,list){itemView,item,position ->
            if (position == getPositionForSection(getSectionForPosition(position))) {
                itemView.tv_student_flag.visibility = View.VISIBLE
                itemView.tv_student_flag.text = item.letters
            } else {
                itemView.tv_student_flag.visibility = View.GONE
            }
            itemView.tv_student_name.text = item.name
            if (item.check){
                itemView.img_student_check.setImageResource(R.mipmap.icon_checkbox_checked)
            }else{
                itemView.img_student_check.setImageResource(R.mipmap.icon_checkbox_unchecked)
            }
            itemView.setOnClickListener { checkStudent(position) }
        }
        ryr_base_sort.adapter=adapter

        //使用出现首字母
        sidebar_letter.setOnTouchingLetterChangedListener { s->
            val position = getPositionForSection(s[0].toInt())
            // getPositionForSection gives -1 when no entry starts with the touched letter, and
            // then nothing scrolls.
            if (position != -1) {
                ryr_base_sort.layoutManager.scrollToPosition(position)
            }
        }
    }

    private fun getSectionForPosition(position:Int):Int{
        // The section is the character code of the first letter, so 'B' gives 66; letters always
        // holds one character once set from the response.
        return list[position].letters[0].toInt()
    }

    private fun getPositionForSection(section:Int):Int{
        // Linear scan that returns the first index whose uppercased first letter has that code, or
        // -1.
        return list.indexOfFirst {
            val sortString=it.letters.toUpperCase()
            sortString[0].toInt()==section
        }
    }

    //获取填入数据
    private fun getOrgList(){
        var map:HashMap<String,String> = hashMapOf()
        map["service"]="Sms_SmsSend.GetParentsOrg"
        // Any other OrgType sends no add_type, and the parsed entries then keep an empty id and
        // name.
        when(intent.getIntExtra("OrgType",-1)){
            0->{
                //家长
                map["add_type"]="parents"
            }
            1->{
                //学生
                map["add_type"]="student"
            }
        }
        NetUtils.post(this@OrgSortListUI, BaseApplication.Teacher_App_Url,map,object :NetUtils.NetCallBackListener<Any>{
            override fun onSuccess(mResult: String) {
                mList.clear()
                var array=JSONObject(mResult).getJSONObject("info").getJSONArray("org_list")
                for (i in 0 until array.length()){
                    var item=array.getJSONObject(i)
                    var OrgItem= OrgModel()
                    when(intent.getIntExtra("OrgType",-1)){
                        0->{
                            //家长
                            OrgItem.id=item.getString("parents_id")
                            OrgItem.name=item.getString("student_parents_name")
                        }
                        1->{
                            //学生
                            OrgItem.id=item.getString("id")
                            OrgItem.name=item.getString("name")
                        }
                    }
                    // Takes the first character of the name index, uppercased; an empty index
                    // gives an empty string.
                    var nm=when(item.getString("parents_name_index")){
                        ""->""
                        else->item.getString("parents_name_index").substring(0,1).toUpperCase()
                    }
                    // Only a single A–Z letter is kept, so "li" gives "L", while "" or "3" falls
                    // into the "#" group.
                    if (nm.matches("[A-Z]".toRegex())){
                        OrgItem.letters=nm.toUpperCase()
                    } else{
                        OrgItem.letters="#"
                    }
                    list.add(OrgItem)
                }
                // Sorting keeps each letter group contiguous, with "#" last, so the headers and
                // the sidebar lookup find whole groups.
                Collections.sort(list,pinyinComparator)
                adapter!!.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                // On failure the list stays as it was and only a toast is shown.
                Toast.makeText(x.app(),mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
            }
        })
    }

    //设置列表点击事件
    private fun checkStudent(mListPosition:Int){
        // In single mode every check is cleared first, so at most one row stays selected; in
        // multiple mode the tapped row just toggles.
        list.forEach {
            if (intent.getBooleanExtra("Multiple",false)){
            }else{
                //单选
                it.check=false
            }
        }
        if (intent.getBooleanExtra("Multiple",false)){
            //多选切换状态
            list[mListPosition].check=!list[mListPosition].check
        }else{
            //单选选中
            list[mListPosition].check=true
        }
        adapter!!.notifyDataSetChanged()
        isOk()
    }

    //多选按钮
    private fun btnMultiple() {
        if (intent.getBooleanExtra("Multiple", false)) {
            list.forEach {
                // When the label reads "全选" all rows become checked and the label turns to "取消";
                // otherwise all rows are cleared and the label turns back.
                it.check= tv_bar_right.text == "全选"
            }
            tv_bar_right.text=if (tv_bar_right.text=="全选"){"取消"}else{"全选"}
        }
        adapter!!.notifyDataSetChanged()
        //确定按钮
        isOk()
    }

    //当前是否选中
    private fun isOk() {
        // The OK button only changes color: blue when at least one row is checked, gray otherwise.
        // onClickOk still runs in either case.
        var t= list.any {
            it.check
        }
        when(t) {
            true -> {
                tv_list_ok.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_blue))
            }
            else -> {
                tv_list_ok.setBackgroundColor(ContextCompat.getColor(this,R.color.bg_gray))
            }
        }
    }
}
