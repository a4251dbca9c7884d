/*
 * Shows the teacher's classes in a list and opens a per-class screen when one is tapped. The
 * "type" extra set by inVoke decides two things. It picks the list request: 1 uses
 * Teacher_Class.GetClassList, and any other value keeps Face_Index.GetClassList. It also picks
 * which screen a tap opens. Rows go into mList, which the adapter shows once the request succeeds.
 */
package com.renrinex.parent.myclass

import android.content.Intent
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.face.ClassFaceListActivity
import com.renrinex.parent.myclass.info.MyClassBean
import com.renrinex.parent.utils.NetUtil
import kotlinx.android.synthetic.main.activity_my_class.*

/**
 * 我的班级
 */
class MyClassActivity : BaseActivity() {
    override fun onResultLayoutResId(): Int {
        return R.layout.activity_my_class
    }

    var mList: MutableList<MyClassBean.InfoBean.ClassListBean>? = null
    var mAdapter: MyClassAdapter? = null

    // Default for every type except 1, which replaces it in onBindData before the request is sent.
    var methodName = "Face_Index.GetClassList"

    override fun onBindData() {
        super.onBindData()
        mList = ArrayList()
        mAdapter = MyClassAdapter(this, mList!!)
        myClass_listView.adapter = mAdapter
        // Reads the same "type" extra as below, but at click time; a value other than 1 or 2
        // matches no branch, so the tap does nothing. For example, type 2 requests
        // Face_Index.GetClassList and a tap opens ClassFaceListActivity.
        myClass_listView.setOnItemClickListener { parent, view, position, id ->
            when (intent.getIntExtra("type", 1)) {
                1 -> ClassAnalyseActivity.inVoke(this, mList!![position].name!!, mList!![position].id!!)
                2 -> ClassFaceListActivity.inVoke(this, mList!![position].name!!, mList!![position].id!!)
            }
        }

        val type = intent.getIntExtra("type", 1)
        if (type == 1) {//班级分析
            methodName = "Teacher_Class.GetClassList"
        }

        val map = HashMap<String, String>()
        // Sent unchanged for both types.
        map["data_type"] = "facecollection"

        NetUtil.onPost_Teacher(this, methodName, map, MyClassBean::class.java, object : NetUtil.NetCallBackListener<MyClassBean> {
            override fun onSuccess(m: MyClassBean?) {
                // Appends rather than replaces; each onBindData call issues one request.
                mList!!.addAll(m!!.info.class_list)
                mAdapter!!.notifyDataSetChanged()
            }

            override fun onError(erro: String?) {

            }

        })


    }

    companion object {
        //        type 1 = 班级分析 2 = 班级人脸列表
        fun inVoke(activity: BaseActivity, type:Int) {
            val intent = Intent(activity, MyClassActivity::class.java)
            intent.putExtra("TITLE", "我的班级")
            intent.putExtra("type", type)
            activity.startActivity(intent)
        }
    }
}
