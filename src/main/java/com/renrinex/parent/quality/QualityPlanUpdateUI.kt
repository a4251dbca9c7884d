/*
 * Lets the user edit a plan's text and submit it to the server, then reports success back to the
 * screen that opened it. A caller starts it through goUI, which packs the title, content and id
 * into the intent and starts it for a result. showUI then fills the bar title and the editor from
 * those extras. Tapping the right bar text posts the edited content, the stored student id and the
 * id extra as the type. On success it shows the server message, sets RESULT_OK and finishes; on
 * error it only shows a toast and keeps the screen open.
 */
package com.renrinex.parent.quality

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.network.NetUtils
import com.zyao89.view.zloading.ZLoadingDialog
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(R.layout.ui_quality_plan_update)
class QualityPlanUpdateUI : BaseActivity(){

    /**
     * Created in onCreate, before any click can reach updatePlanInfo, which shows it; the
     * request's onFinish callback dismisses it.
     */
    private lateinit var dialog: ZLoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog = ZLoadingDialog(this)
        showUI()
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = intent.getStringExtra("Title")
        findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "保存"

        findViewById<EditText>(R.id.edit_plan_content).text = Editable.Factory.getInstance().newEditable(intent.getStringExtra("Content"))
    }

    @Event(R.id.lin_bar_back, type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    @Event(R.id.tv_bar_right, type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        updatePlanInfo()
    }



    private fun updatePlanInfo() {
        dialog.show()
        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
        val params = hashMapOf<String, String>()
        params["service"] = "Parents_StudentsCareer.SubmitCareer"
        params["student_number"] = sharedPreferences.getString("_Student_Id", "")
        // The Id extra given to goUI is sent as the type, so the caller chooses which plan this
        // request updates.
        params["type"] = intent.getStringExtra("Id")
        params["content"] = findViewById<EditText>(R.id.edit_plan_content).text.toString()

        NetUtils.post(this, BaseApplication.Parent_App_Url, params, object :NetUtils.NetCallBackListener<Any>{
            override fun onSuccess(mResult: String) {
                val json = JSONObject(mResult)
                Toast.makeText(x.app(), json.getString("msg"), Toast.LENGTH_SHORT).show()
                // With RESULT_OK, the activity that called goUI with its requestCode can tell in
                // onActivityResult that the save succeeded.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }

        })
    }


    companion object {
        fun goUI(baseActivity: Activity, title: String, content: String, id: String, requestCode: Int) {
            val intent = Intent(baseActivity, QualityPlanUpdateUI::class.java)
            intent.putExtra("Title", title)
            intent.putExtra("Content", content)
            intent.putExtra("Id", id)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }
}
