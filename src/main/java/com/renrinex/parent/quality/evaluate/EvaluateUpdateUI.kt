/*
 * Shows one student's term comment (teacher comment, parent comment or self-evaluation) and, when
 * launched with Current equal to "1", lets the user edit and submit it. onCreate first wires the
 * views in showUI, then getEvaluateInfo loads the comment through NetUtils.post. That response
 * fills the editor, the suggested template and the keyword tags, and stores evaluateId. The
 * refresh click fetches another template through getEvaluateTemplate, the copy click moves the
 * template into the editor, and the save click sends the editor text with evaluateId through
 * postEvaluate. The stored "_User_Type" decides each request's URL and service: "teacher" uses the
 * teacher URL, and every other value uses the parent URL.
 */
package com.renrinex.parent.quality.evaluate

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.content.Intent
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.czone.CzoneDynamicSearchActivity
import com.renrinex.parent.examination.ExaminationListActivity
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.quality.QualityShowActivity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * 家长/老师填写/查看评语详情
 */
@ContentView(R.layout.ui_evaluate_update)
class EvaluateUpdateUI : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // showUI must run before the request, so the keyword adapter is already set when
        // getEvaluateInfo's success callback calls notifyDataChanged on it.
        showUI()

        getEvaluateInfo()
    }


    /** 界面控制 **/
    private fun showUI() {

        // 保存
        if (intent.getStringExtra("Current") == "1") {

            // Only Current equal to "1" relabels the right bar button and enables the editor. Any
            // other value, including a missing extra, disables the editor and leaves the button
            // text as the layout sets it.
            val tvBarRight = findViewById<AppCompatTextView>(R.id.tv_bar_right)
            tvBarRight.text = "保存"

            val editEvaluateContent = findViewById<AppCompatEditText>(R.id.edit_evaluate_content)
            editEvaluateContent.isEnabled = true

        } else {

            val editEvaluateContent = findViewById<AppCompatEditText>(R.id.edit_evaluate_content)
            editEvaluateContent.isEnabled = false

        }

        // 推荐寄语仅教师端当前学期显示
        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)

        // The recommendation panel shows only for a teacher with Current "1". Parents and students
        // hide it, and any other user type keeps the layout's own visibility.
        if (sharedPreferences.getString("_User_Type", "") == "teacher") {


            if (intent.getStringExtra("Current") == "1") {

                val linEvaluateRecommend = findViewById<LinearLayoutCompat>(R.id.lin_evaluate_recommend)
                linEvaluateRecommend.visibility = View.VISIBLE

            } else {

                val linEvaluateRecommend = findViewById<LinearLayoutCompat>(R.id.lin_evaluate_recommend)
                linEvaluateRecommend.visibility = View.GONE

            }


        } else if (sharedPreferences.getString("_User_Type", "") == "parents") {

            val linEvaluateRecommend = findViewById<LinearLayoutCompat>(R.id.lin_evaluate_recommend)
            linEvaluateRecommend.visibility = View.GONE

        } else if (sharedPreferences.getString("_User_Type", "") == "student") {

            val linEvaluateRecommend = findViewById<LinearLayoutCompat>(R.id.lin_evaluate_recommend)
            linEvaluateRecommend.visibility = View.GONE

        }


        val editEvaluateContent = findViewById<AppCompatEditText>(R.id.edit_evaluate_content)
        editEvaluateContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The counter is rebuilt from the whole editor text after each change. For example, 37
            // characters shows "37/200".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 监听字符长度变化
                val tvEvaluateContentNum = findViewById<AppCompatTextView>(R.id.tv_evaluate_content_num)
                val editEvaluateContent = findViewById<AppCompatEditText>(R.id.edit_evaluate_content)

                tvEvaluateContentNum.text = editEvaluateContent.text.length.toString() + "/200"
            }
        })

        val tflEvaluateKeyword = findViewById<TagFlowLayout>(R.id.tfl_evaluate_keyword)
        // The adapter is built on keyWordsList itself, so appending to that list and calling
        // notifyDataChanged later redraws the tags. Each tag gets a freshly inflated view.
        tflEvaluateKeyword.adapter = object : TagAdapter<JSONObject>(keyWordsList) {
            override fun getView(parent: FlowLayout?, position: Int, t: JSONObject?): View {

                val keyWord = keyWordsList[position]

                @SuppressLint("ViewHolder")
                val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_czone_evaluate_keyword, parent, false)
                val textView = view.findViewById<AppCompatTextView>(R.id.tv_flag_title)
                textView.text = keyWord.getString("keyword")

                // The state value picks the background: 0 uses drawable 3, 1 uses drawable 1 and 2
                // uses drawable 2. Any other value keeps the item layout's default background.
                when (keyWord.getInt("state")) {
                    0 -> textView.setBackgroundResource(R.drawable.corner_czone_evaluate_keyword_3)
                    1 -> textView.setBackgroundResource(R.drawable.corner_czone_evaluate_keyword_1)
                    2 -> textView.setBackgroundResource(R.drawable.corner_czone_evaluate_keyword_2)
                    else -> {
                    }
                }


                return view
            }
        }
    }

    /** 点击效果 **/
    @Event(R.id.img_bar_back, type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    @Event(R.id.tv_bar_right, type = View.OnClickListener::class)
    private fun onClickSave(view: View) {
        // The save sends whatever the editor holds, together with evaluateId. Until
        // getEvaluateInfo's response arrives, evaluateId still holds its initial value.
        postEvaluate()
    }

    @Event(R.id.lin_evaluate_recommend_copy, type = View.OnClickListener::class)
    private fun onClickRecommendCopy(view: View) {

        // 复制
        val editEvaluateContent = findViewById<AppCompatEditText>(R.id.edit_evaluate_content)
        val factory = Editable.Factory.getInstance()
        val tvEvaluateRecommend = findViewById<AppCompatTextView>(R.id.tv_evaluate_recommend)
        // This replaces the whole editor content with the recommendation text instead of appending
        // to it. Setting the text also fires the watcher, so the counter updates.
        editEvaluateContent.text = factory.newEditable(tvEvaluateRecommend.text.toString())
    }

    /**
     * Each click sends a new request, and a successful response overwrites the recommendation
     * text.
     */
    @Event(R.id.tv_evaluate_recommend_update, type = View.OnClickListener::class)
    private fun onClickRecommendUpdate(view: View) {

        //换一换
        getEvaluateTemplate()

    }

    @Event(R.id.fl_evaluate_1, type = View.OnClickListener::class)
    private fun onClickEvaluate1(view: View) {

        // The three navigation targets take their arguments from this activity's launch extras,
        // which goUI sets.
        ExaminationListActivity.goUI(this, intent.getStringExtra("StudentNumber"))

    }

    @Event(R.id.fl_evaluate_2, type = View.OnClickListener::class)
    private fun onClickEvaluate2(view: View) {

        /* 动态记录 */
        CzoneDynamicSearchActivity.goUI(this, intent.getStringExtra("ClassId"),
                intent.getStringExtra("SchoolYear"), intent.getStringExtra("Term"),
                intent.getStringExtra("StudentId"), intent.getStringExtra("StudentNumber"),
                intent.getStringExtra("StudentName"))

    }

    @Event(R.id.fl_evaluate_3, type = View.OnClickListener::class)
    private fun onClickEvaluate3(view: View) {

        QualityShowActivity.goUI(this, intent.getStringExtra("StudentNumber"))

    }

    /** 获取评价信息 **/
    var evaluateId = ""
    /**
     * The list is appended to only in getEvaluateInfo's success callback, which onCreate triggers
     * once. The tag adapter reads this same list.
     */
    private val keyWordsList = ArrayList<JSONObject>()

    @SuppressLint("SetTextI18n")
    private fun getEvaluateInfo() {

        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)

        val map = HashMap<String, String>()

        val baseUrl: String

        // Any user type other than teacher, including student, goes to the parent URL with the
        // Parents_Evaluate service.
        if (sharedPreferences.getString("_User_Type", "") == "teacher") {
            baseUrl = BaseApplication.Teacher_App_Url
            map["service"] = "Teacher_Evaluate.EntryComment"
        } else {
            baseUrl = BaseApplication.Parent_App_Url
            map["service"] = "Parents_Evaluate.EntryComment"
        }

        // The comment is looked up by student number, school year and term, all taken from the
        // launch extras.
        map["student_number"] = intent.getStringExtra("StudentNumber")
        map["school_year"] = intent.getStringExtra("SchoolYear")
        map["term"] = intent.getStringExtra("Term")


        NetUtils.post(this, baseUrl, map, object : NetUtils.NetCallBackListener<Any> {

            override fun onSuccess(mResult: String) {

                try {

                    // The response must contain an info object. If any required field is missing,
                    // a JSONException jumps to the catch, which shows the load-failure toast and
                    // leaves the remaining views unfilled.
                    val jsonEvaluateInfo = JSONObject(mResult)
                    val jsonInfo = jsonEvaluateInfo.getJSONObject("info")

                    // Kept so that postEvaluate can send it back as the id of the record being
                    // updated.
                    evaluateId = jsonInfo.getString("id")

                    val tvYear = findViewById<AppCompatTextView>(R.id.tv_evaluate_year)
                    tvYear.text = jsonInfo.getString("title")

                    if (sharedPreferences.getString("_User_Type", "") == "teacher") {

                        val tvBarTitle = findViewById<AppCompatTextView>(R.id.tv_bar_title)
                        tvBarTitle.text = jsonInfo.getString("student_name") + "的老师寄语"

                    } else if (sharedPreferences.getString("_User_Type", "") == "parents") {

                        val tvBarTitle = findViewById<AppCompatTextView>(R.id.tv_bar_title)
                        tvBarTitle.text = jsonInfo.getString("student_name") + "的家长寄语"

                    } else if (sharedPreferences.getString("_User_Type", "") == "student") {

                        val tvBarTitle = findViewById<AppCompatTextView>(R.id.tv_bar_title)
                        tvBarTitle.text = jsonInfo.getString("student_name") + "的自我评价"

                    }

                    val editEvaluateContent = findViewById<AppCompatEditText>(R.id.edit_evaluate_content)
                    val factory = Editable.Factory.getInstance()
                    // Setting the loaded content fires the text watcher, so the counter matches it
                    // immediately.
                    editEvaluateContent.text = factory.newEditable(jsonInfo.getString("content"))

                    // recommendTemplate is optional. When it is absent, the recommendation text
                    // keeps what the layout shows.
                    if (jsonInfo.has("recommendTemplate")) {

                        val jsonRecommendTemplate = jsonInfo.getJSONObject("recommendTemplate")

                        val tvEvaluateRecommend = findViewById<AppCompatTextView>(R.id.tv_evaluate_recommend)
                        tvEvaluateRecommend.text = jsonRecommendTemplate.getString("content")

                    }

                    //推荐关键词
                    val jsonKeyWords = jsonInfo.getJSONArray("keywords")

                    // Each keyword object is appended to the list the adapter holds.
                    // notifyDataChanged afterwards makes the flow layout rebuild its tags from it.
                    for (idx in 0 until jsonKeyWords.length()) {

                        val jsonKeyWord = jsonKeyWords.getJSONObject(idx)

                        keyWordsList.add(jsonKeyWord)

                    }

                    val tflEvaluateKeyword = findViewById<TagFlowLayout>(R.id.tfl_evaluate_keyword)
                    tflEvaluateKeyword.adapter.notifyDataChanged()

                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(x.app(), "评价信息加载失败", Toast.LENGTH_SHORT).show()
                }

            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {

            }

        })

    }

    /** 获取动态寄语模板 **/
    private fun getEvaluateTemplate() {

        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)

        val map = HashMap<String, String>()

        val baseUrl: String

        if (sharedPreferences.getString("_User_Type", "") == "teacher") {
            baseUrl = BaseApplication.Teacher_App_Url
            map["service"] = "Teacher_Evaluate.RangeRecommendTemplate"
        } else {
            baseUrl = BaseApplication.Parent_App_Url
            map["service"] = "Parents_Evaluate.RangeRecommendTemplate"
        }

        map["student_number"] = intent.getStringExtra("StudentNumber")

        NetUtils.post(this, baseUrl, map, object : NetUtils.NetCallBackListener<Any> {

            override fun onSuccess(mResult: String) {


                try {

                    // Only info.content is used. A parse failure is only logged, with no toast, so
                    // the previous template text stays on screen.
                    val jsonEvaluateTemplateInfo = JSONObject(mResult)
                    val jsonInfo = jsonEvaluateTemplateInfo.getJSONObject("info")

                    val tvEvaluateRecommend = findViewById<AppCompatTextView>(R.id.tv_evaluate_recommend)
                    tvEvaluateRecommend.text = jsonInfo.getString("content")

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {

            }


        })

    }

    /* 提交寄语 */
    private fun postEvaluate() {

        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)

        // The dialog is shown before the request and cannot be closed by touching outside it. The
        // callback's onFinish dismisses it.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        val map = HashMap<String, String>()

        val baseUrl: String

        // The service choice mirrors getEvaluateInfo, so a submission goes to the same side,
        // teacher or parent, that loaded the record.
        if (sharedPreferences.getString("_User_Type", "") == "teacher") {

            baseUrl = BaseApplication.Teacher_App_Url
            map["service"] = "Teacher_Evaluate.SubmitComment"

        } else {

            baseUrl = BaseApplication.Parent_App_Url
            map["service"] = "Parents_Evaluate.SubmitComment"

        }

        map["student_number"] = intent.getStringExtra("StudentNumber")

        val editEvaluateContent = findViewById<AppCompatEditText>(R.id.edit_evaluate_content)
        // The content comes straight from the editor at click time, so copied or typed text is
        // sent as it is.
        map["content"] = editEvaluateContent.text.toString()

        map["id"] = evaluateId

        NetUtils.post(this, baseUrl, map, object : NetUtils.NetCallBackListener<Any> {

            override fun onSuccess(mResult: String) {


                try {

                    val jsonEvaluateTemplateInfo = JSONObject(mResult)

                    // The server's msg is toasted first. If msg is missing, getString throws
                    // before setResult and finish, the catch shows the unknown-result toast, and
                    // the screen stays open.
                    Toast.makeText(x.app(), jsonEvaluateTemplateInfo.getString("msg"), Toast.LENGTH_SHORT).show()

                    // RESULT_OK reaches the caller that started this screen with goUI's
                    // requestCode, so it knows a save completed.
                    setResult(Activity.RESULT_OK)

                    finish()

                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(x.app(), "提交结果未知，请稍后查看", Toast.LENGTH_SHORT).show()
                }

            }

            // Network errors only show the message. The screen stays open with the edited text, so
            // the user can press save again.
            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }


        })

    }


    companion object {

        /**
         * @param baseActivity 启动Activity
         * @param schoolYear   学年
         * @param current      当前
         */
        fun goUI(baseActivity: BaseActivity, schoolYear: String,
                 term: String, classId: String, studentId: String, studentNumber: String, studentName: String, current: String,
                 requestCode: Int) {

            // Every value goes into an extra that this class reads back later. A current value of
            // "1" is what enables editing and saving. The screen is started for a result, so the
            // caller's requestCode comes back with RESULT_OK after a successful submission.
            val intent = Intent(baseActivity, EvaluateUpdateUI::class.java)
            intent.putExtra("SchoolYear", schoolYear)
            intent.putExtra("Term", term)
            intent.putExtra("ClassId", classId)
            intent.putExtra("StudentId", studentId)
            intent.putExtra("StudentNumber", studentNumber)
            intent.putExtra("StudentName", studentName)
            intent.putExtra("Current", current)
            baseActivity.startActivityForResult(intent, requestCode)
        }


    }
}
