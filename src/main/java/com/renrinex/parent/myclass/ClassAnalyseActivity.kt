/*
 * Routes a class's analysis menu to three other screens, passing on the class_id extra this screen
 * was started with. inVoke builds the launching Intent, and onBindData sets up the three TextView
 * click handlers.
 */
package com.renrinex.parent.myclass

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity

class ClassAnalyseActivity : BaseActivity() {

    companion object {
        fun inVoke(activity: BaseActivity, title: String,classId:String) {
            val intent = Intent(activity, ClassAnalyseActivity::class.java)
            // The 分析 suffix is added to TITLE here, so the member screen opened from this one also
            // gets the suffixed title.
            intent.putExtra("TITLE", title + "分析")
            intent.putExtra("class_id", classId)
            activity.startActivity(intent)
        }
    }

    override fun onResultLayoutResId(): Int {
        return R.layout.activity_class_analyse
    }

    override fun onBindData() {
        super.onBindData()

        findViewById<TextView>(R.id.classAnalyse_memberTv).setOnClickListener(View.OnClickListener {
            var title=intent.getStringExtra("TITLE")
            var class_id=intent.getStringExtra("class_id")
            ClassActivity.inVoke(this,title,class_id)
        })

        findViewById<TextView>(R.id.classAnalyse_sortTv).setOnClickListener(View.OnClickListener {
            var class_id=intent.getStringExtra("class_id")
            TestRecordActivity.inVoke(this,"成绩统计",class_id)
        })

        findViewById<TextView>(R.id.classAnalyse_managerTv).setOnClickListener(View.OnClickListener {
            var class_id=intent.getStringExtra("class_id")
            LeaveApplyActivity.inVoke(this,"请假审批",class_id)
        })
    }

}
