/*
 * Builds and submits a "custom app" definition: an icon, a title, a display range picked through
 * cascading grade, class and student pickers, a list of data sources with condition and field
 * choices, push settings and bind targets. onCreate first builds the data-source list UI over
 * dataSourceList, then getProduceFlag fills the icon, org-tree and form JSON arrays, either from
 * the server reply or from the single cached ProduceKey row. Child screens return their choices
 * through onActivityResult under request codes 1 to 5. Each ProduceInfo in dataSourceList refers
 * into produceDataSourceJsonArray by index. Tapping the bar's right button runs checkProduce and,
 * only if it passes, postProduce, which serialises all this state and finishes with RESULT_OK on
 * success.
 */
package com.renrinex.parent.produce

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.Switch
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.facebook.drawee.view.SimpleDraweeView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.db.ProduceKey
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.model.PickerInfo
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration
import com.renrinex.parent.web.WebActivity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONObject
import org.xutils.DbManager
import org.xutils.ex.DbException
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(R.layout.ui_produce_add)
class ProduceAddUI : BaseActivity() {

    companion object {
        /**
         * Opened for a result so the caller can react when postProduce succeeds and sets RESULT_OK
         * before finishing.
         */
        fun goUI(baseActivity: Activity, requestCode: Int) {
            val intent = Intent(baseActivity, ProduceAddUI::class.java)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Push settings come back from the push settings screen (request 5); until then SMS push is
     * off, app push is on, pushLong is 1 and the time is 10:00, which postProduce sends as hztype
     * 1, hztime 3.
     */
    private var pushMessage = false
    /**
     * Read from the server or cached config and only passed on to the push settings screen.
     */
    private var userlevel: Int = 0

    /**
     * Icon choices handed to the logo chooser (request 1).
     */
    private var produceLogoJsonArray = JSONArray()

    /**
     * dataLogoUrl is only used to preview the chosen icon; dataLogo is the value checkProduce
     * requires and postProduce submits.
     */
    private var dataLogoUrl = ""
    private var dataLogo = ""

    /**
     * Form config: each entry has a name and a child array whose items carry title, url, id,
     * sourceid and a field array, all read by index from ProduceInfo.
     */
    internal var produceDataSourceJsonArray = JSONArray()

    /**
     * Backing list of the data-source RecyclerView adapter; edits here must be followed by
     * notifyDataSetChanged to show up.
     */
    internal var dataSourceList: ArrayList<ProduceInfo> = ArrayList()
    /**
     * Org tree for the display range: top-level entries feed the grade picker and each entry's
     * optional child array feeds the next level; entries carry id, name and type.
     */
    private var pickerShowJsonArray = JSONArray()
    private var pickerGradeList: ArrayList<PickerInfo> = ArrayList()
    private var pickerClassList: ArrayList<PickerInfo> = ArrayList()
    private var pickerStudentList: ArrayList<PickerInfo> = ArrayList()
    /**
     * Type string of the most recently picked range entry, empty until one is picked; it gates
     * adding data sources and is passed to the condition list screen.
     */
    internal var pickerRange = ""

    /**
     * Ids of the picked grade, class and student, submitted as-is; picking a higher level clears
     * the lower ones so a stale class or student id is never sent with a new grade.
     */
    private var checkGrade = ""
    private var checkClass = ""
    private var checkStudent = ""

    private var pushLong: Int = 1
    private var pushTime = "10:00"

    private var pushApp: Boolean = true

    /**
     * Bind targets from the push settings result; postProduce sends only the ids that are
     * non-empty.
     */
    private var workId = ""
    private var workName = ""

    private var parentsOrgId = ""
    private var parentsOrgName = ""
    private var parentsId = ""
    private var parentsName = ""

    private var studentOrgId = ""
    private var studentOrgName = ""
    private var studentId = ""
    private var studentName = ""

    /**
     * Zero-size transparent spacing, so rows sit directly against each other.
     */
    private lateinit var itemDecoration: RecyclerView.ItemDecoration

    /**
     * Rows are bound by the lambda in showUI against dataSourceList.
     */
    private lateinit var mDataSourceAdapter: BaseAdapter<ProduceInfo>

    @Event(R.id.view_header_back, type = View.OnClickListener::class)
    @Suppress("UNUSED_PARAMETER")
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    @Event(R.id.tv_bar_right, type = View.OnClickListener::class)
    @Suppress("UNUSED_PARAMETER")
    private fun onClickOk(view: View) {
        // Validation runs first so postProduce can assume every data source has a valid child
        // index and at least one checked field.
        if (checkProduce()) {
            postProduce()
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure with a toast: icon, title, range, at
     * least one data source, then each source's setup.
     */
    private fun checkProduce(): Boolean {
        if (dataLogo == "") {
            Toast.makeText(this, "请选择定制应用图标", Toast.LENGTH_SHORT).show()
            return false
        }
        val editProduceTitle = findViewById(R.id.edit_produce_title) as AppCompatEditText
        if (editProduceTitle.text.toString() == "") {
            Toast.makeText(this, "请输入定制应用标题", Toast.LENGTH_SHORT).show()
            return false
        }
        if (pickerRange == "") {
            Toast.makeText(this, "请选择展示范围", Toast.LENGTH_SHORT).show()
            return false
        }
        if (dataSourceList.size == 0) {
            Toast.makeText(this, "请选择数据源", Toast.LENGTH_SHORT).show()
            return false
        }
        // A source added through request 2 starts with formChildPosition -1 and no fields, so it
        // fails here until a condition is chosen (request 3); that result checks all fields, so
        // the dataCheck test only fails if the user unticked every tag.
        for (i in 0 until dataSourceList.size) {
            val produceInfo = dataSourceList[i]
            if (produceInfo.formPosition == -1 || produceInfo.formChildPosition == -1) {
                Toast.makeText(this, "请完善已添加数据源设置", Toast.LENGTH_SHORT).show()
                return false
            }
            if (produceInfo.formChildCheck.size == 0) {
                Toast.makeText(this, "请完善已添加数据源设置", Toast.LENGTH_SHORT).show()
                return false
            }
            var dataCheck = 0
            for (j in 0 until produceInfo.formChildCheck.size) {
                if (produceInfo.formChildCheck[j].dataCheck) {
                    dataCheck++
                }
            }
            if (dataCheck == 0) {
                Toast.makeText(this, "请完善已添加数据源设置", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }

    @Event(R.id.dv_produce_logo_add, type = View.OnClickListener::class)
    @Suppress("UNUSED_PARAMETER")
    private fun onClickDataSourceLogoAdd(view: View) {
        // Request code 1; the chosen icon value and URL come back in onActivityResult.
        ProduceDataLogoListUI.goUI(this, produceLogoJsonArray, 1)
    }

    @Event(R.id.tv_produce_show_grade, type = View.OnClickListener::class)
    @Suppress("UNUSED_PARAMETER")
    private fun onClickShowGrade(view: View) {
        // The range may be re-picked at the same level, when none is set, or when no data sources
        // exist; otherwise a confirm dialog offers to clear all sources, and the picker opens only
        // on the next tap. Example: pickerRange "class" with two sources, tapping grade shows the
        // dialog.
        if (pickerRange == "greade" || pickerRange == "" || dataSourceList.size == 0) {
            showGradePickerView()
        } else {
            dialogRemoveDataSourceAll()
        }
    }

    private fun showGradePickerView() {
        // Rebuilt from pickerShowJsonArray on every tap, so before the config arrives the picker
        // list is empty.
        pickerGradeList.clear()
        for (i in 0 until pickerShowJsonArray.length()) {
            val jsonObject = pickerShowJsonArray.getJSONObject(i)
            val id = jsonObject.getString("id")
            val text = jsonObject.getString("name")
            val flagBean = PickerInfo(id, text, jsonObject)
            pickerGradeList.add(flagBean)
        }
        // On selection the range becomes the chosen entry's type, the class and student picks and
        // labels reset, and the class list is rebuilt from the chosen grade's children.
        val pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            val typeString = pickerGradeList[options1].pickerJson!!.getString("type")
            pickerRange = typeString

            val tvProduceShowGrade = findViewById(R.id.tv_produce_show_grade) as AppCompatTextView
            tvProduceShowGrade.text = pickerGradeList[options1].getPickerViewText()
            checkGrade = pickerGradeList[options1].pickerId!!
            checkClass = ""
            checkStudent = ""

            val tvProduceShowClass = findViewById(R.id.tv_produce_show_class) as AppCompatTextView
            tvProduceShowClass.text = "班级"
            val tvProduceShowStudent = findViewById(R.id.tv_produce_show_student) as AppCompatTextView
            tvProduceShowStudent.text = "学生"

            pickerClassList.clear()
            pickerStudentList.clear()
            // isNull covers both a missing key and a JSON null, leaving the class list empty so
            // the class picker will not open.
            if (!pickerGradeList[options1].pickerJson!!.isNull("child")) {
                val makeJson = pickerGradeList[options1].pickerJson!!.getJSONArray("child")
                for (j in 0 until makeJson.length()) {
                    val jsonObject = makeJson.getJSONObject(j)
                    val id = jsonObject.getString("id")
                    val text = jsonObject.getString("name")
                    val flagBean = PickerInfo(id, text, jsonObject)
                    pickerClassList.add(flagBean)
                }
            }
        }).setTitleText("选择年级")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build<PickerInfo>()

        // options1 in the listener indexes this same list, so the list must not change between
        // setPicker and selection.
        pickerView.setPicker(pickerGradeList)
        pickerView.show()
    }

    @Event(R.id.tv_produce_show_class, type = View.OnClickListener::class)
    @Suppress("UNUSED_PARAMETER")
    private fun onClickShowClass(view: View) {
        if (pickerRange == "class" || pickerRange == "" || dataSourceList.size == 0) {
            showClassPickerView()
        } else {
            dialogRemoveDataSourceAll()
        }
    }

    private fun showClassPickerView() {
        // Nothing opens when no grade has been picked or the picked grade had no children.
        if (pickerClassList.size == 0) {
            return
        }
        // Same pattern one level down: range becomes the class's type, the student pick resets and
        // the student list is rebuilt from the class's children.
        val pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            val typeString = pickerClassList[options1].pickerJson!!.getString("type")
            pickerRange = typeString

            val tvProduceShowClass = findViewById(R.id.tv_produce_show_class) as AppCompatTextView
            tvProduceShowClass.text = pickerClassList[options1].getPickerViewText()
            checkClass = pickerClassList[options1].pickerId!!
            checkStudent = ""

            val tvProduceShowStudent = findViewById(R.id.tv_produce_show_student) as AppCompatTextView
            tvProduceShowStudent.text = "学生"

            pickerStudentList.clear()
            if (!pickerClassList[options1].pickerJson!!.isNull("child")) {
                val makeJson = pickerClassList[options1].pickerJson!!.getJSONArray("child")
                for (j in 0 until makeJson.length()) {
                    val jsonObject = makeJson.getJSONObject(j)
                    val id = jsonObject.getString("id")
                    val text = jsonObject.getString("name")
                    val flagBean = PickerInfo(id, text, jsonObject)
                    pickerStudentList.add(flagBean)
                }
            }
        }).setTitleText("选择班级")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build<PickerInfo>()

        pickerView.setPicker(pickerClassList)
        pickerView.show()
    }

    @Event(R.id.tv_produce_show_student, type = View.OnClickListener::class)
    @Suppress("UNUSED_PARAMETER")
    private fun onClickShowStudent(view: View) {
        if (pickerRange == "student" || pickerRange == "" || dataSourceList.size == 0) {
            showStudentPickerView()
        } else {
            dialogRemoveDataSourceAll()
        }
    }

    private fun showStudentPickerView() {
        // Nothing opens unless a class with children has been picked.
        if (pickerStudentList.size == 0) {
            return
        }
        // Leaf level, so only the range, label and student id change.
        val pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            val typeString = pickerStudentList[options1].pickerJson!!.getString("type")
            pickerRange = typeString

            val tvProduceShowStudent = findViewById(R.id.tv_produce_show_student) as AppCompatTextView
            tvProduceShowStudent.text = pickerStudentList[options1].getPickerViewText()
            checkStudent = pickerStudentList[options1].pickerId!!
        }).setTitleText("选择学生")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build<PickerInfo>()

        pickerView.setPicker(pickerStudentList)
        pickerView.show()
    }

    @Event(R.id.lin_produce_data_source_add, type = View.OnClickListener::class)
    @Suppress("UNUSED_PARAMETER")
    private fun onClickDataSourceAdd(view: View) {
        // A range must exist first because the condition list screen receives pickerRange; request
        // code 2 returns the chosen form index.
        if (pickerRange == "") {
            Toast.makeText(this, "请选择展示范围", Toast.LENGTH_SHORT) .show()
        } else {
            ProduceDataSourceListUI.goUI(this, produceDataSourceJsonArray, 2)
        }
    }

    @Event(R.id.rel_produce_push_settings, type = View.OnClickListener::class)
    @Suppress("UNUSED_PARAMETER")
    private fun onClickPush(view: View) {
        // Request code 5; the result carries push options and bind ids.
        ProducePushSettingUI.goUI(this, userlevel, 5)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is set up before the config load, so rows and pickers work against empty
        // arrays until getProduceFlag fills them.
        showUI()
        getProduceFlag()
    }

    private fun showUI() {
        val tvBartTitle = findViewById(R.id.tv_bar_title) as AppCompatTextView
        tvBartTitle.text = "添加定制应用"

        // Data
        val layoutManager = LinearLayoutManager(this)
        val mDataSourceRecycler = findViewById(R.id.list_produce_data_source) as RecyclerView
        mDataSourceRecycler.layoutManager = layoutManager
        itemDecoration = SpacesItemDecoration(0
                , 0
                , ContextCompat.getColor(this, R.color.transparent))
        (findViewById(R.id.list_produce_data_source) as RecyclerView).addItemDecoration(itemDecoration)
        // Binds one row: the form name is always shown; with no condition chosen
        // (formChildPosition -1) the condition title row is hidden and a right arrow shown,
        // otherwise the child's title is shown with a down arrow.
        mDataSourceAdapter = BaseAdapter(R.layout.item_produce_data_source, dataSourceList) { view: View, item: ProduceInfo, position: Int ->
            val tvProduceTitle = view.findViewById(R.id.tv_produce_title) as AppCompatTextView
            tvProduceTitle.text = produceDataSourceJsonArray.getJSONObject(item.formPosition).getString("name")
            if (item.formChildPosition == -1) {
                val linProduceRecommendTitle = view.findViewById(R.id.lin_produce_recommend_title) as LinearLayoutCompat
                linProduceRecommendTitle.visibility = View.GONE
                val imgProduceRecommendSetting = view.findViewById(R.id.img_produce_recommend_setting) as AppCompatImageView
                imgProduceRecommendSetting.setImageResource(R.mipmap.icon_arrow_right_black)
            } else {
                val linProduceRecommendTitle = view.findViewById(R.id.lin_produce_recommend_title) as LinearLayoutCompat
                linProduceRecommendTitle.visibility = View.VISIBLE
                val childProduceTitle = view.findViewById(R.id.tv_produce_recommend_title) as AppCompatTextView
                childProduceTitle.text = produceDataSourceJsonArray.getJSONObject(item.formPosition).getJSONArray("child").getJSONObject(item.formChildPosition).getString("title")
                val imgProduceRecommendSetting = view.findViewById(R.id.img_produce_recommend_setting) as AppCompatImageView
                imgProduceRecommendSetting.setImageResource(R.mipmap.icon_arrow_down_black)
            }

            val produceRecommendSetting = view.findViewById(R.id.tv_produce_recommend_setting) as AppCompatTextView
            // Opens the condition list for this row's form children under request 3, passing the
            // row position so the result can be written back to the same entry.
            produceRecommendSetting.setOnClickListener {
                val arrayProduceDataCondition = produceDataSourceJsonArray.getJSONObject(item.formPosition).getJSONArray("child")
                ProduceDataConditionListUI.goUI(this@ProduceAddUI, arrayProduceDataCondition, position, pickerRange, 3)
            }

            val childProduceTitle = view.findViewById(R.id.tv_produce_recommend_title) as AppCompatTextView
            // Opens the chosen condition's url under request 4; a stored urlParameter is appended
            // as "/data/" plus its URL-encoded text, e.g. base "u" and {"a":1} give
            // u/data/%7B%22a%22%3A1%7D.
            childProduceTitle.setOnClickListener {
                var url = produceDataSourceJsonArray.getJSONObject(item.formPosition).getJSONArray("child").getJSONObject(item.formChildPosition).getString("url")
                if (dataSourceList[position].urlParameter != "") {
                    url = url + "/data/" + URLEncoder.encode(dataSourceList[position].urlParameter, "UTF-8")
                }
                WebActivity.goUI(this@ProduceAddUI, url, position, 4)
            }

            val produceRecommendChildList = view.findViewById(R.id.tfl_produce_recommend_child) as TagFlowLayout
            // Tags are the entry's own CheckInfo objects, styled checked or unchecked by
            // dataCheck.
            val produceRecommendChildAdapter = object : TagAdapter<CheckInfo>(item.formChildCheck) {
                override fun getView(parent: FlowLayout?, position: Int, t: CheckInfo): View {
                    val inflater = LayoutInflater.from(parent!!.context)
                    val view = inflater.inflate(R.layout.item_produce_check_keyword, parent, false)
                    val produceCheckKeyword = view.findViewById(R.id.tv_check_title) as AppCompatTextView
                    produceCheckKeyword.text = t.dataName
                    if (t.dataCheck) {
                        produceCheckKeyword.background = ContextCompat.getDrawable(this@ProduceAddUI, R.drawable.corner_produce_check_checked)
                        produceCheckKeyword.setTextColor(ContextCompat.getColor(this@ProduceAddUI, R.color.front_white))
                    } else {
                        produceCheckKeyword.background = ContextCompat.getDrawable(this@ProduceAddUI, R.drawable.corner_produce_check_unchecked)
                        produceCheckKeyword.setTextColor(ContextCompat.getColor(this@ProduceAddUI, R.color.front_gray))
                    }
                    return view
                }
            }
            produceRecommendChildList.adapter = produceRecommendChildAdapter

            // Toggling changes the shared CheckInfo in place, so checkProduce and postProduce see
            // the change without any copy back.
            produceRecommendChildList.setOnTagClickListener { _, tagPosition, _ ->
                val childCheck = item.formChildCheck[tagPosition]
                childCheck.dataCheck = !childCheck.dataCheck
                (view.findViewById(R.id.tfl_produce_recommend_child) as TagFlowLayout).adapter.notifyDataChanged()
                false
            }

            val imgProduceRemove = view.findViewById(R.id.img_produce_remove) as AppCompatImageView
            imgProduceRemove.setOnClickListener {
                // Uses the position captured at bind time; removal calls notifyDataSetChanged,
                // which rebinds rows with fresh positions.
                dialogRemoveDataSource(position)
            }
        }
        (findViewById(R.id.list_produce_data_source) as RecyclerView).adapter = mDataSourceAdapter
    }

    /**
     * Requests the app config; an empty md5 in the reply makes the arrays come from the cached
     * row, otherwise they are taken from the reply and the whole info object is cached under that
     * md5. On error only a toast is shown and the arrays keep their previous contents.
     */
    private fun getProduceFlag() {
        val params = HashMap<String, String>()
        params["service"] = "Teacher_AppBuild.GetAppDatas"
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val info = JSONObject(mResult).getJSONObject("info")
                if (info.getString("md5") == "") {
                    updateProduceValue()
                } else {
                    produceLogoJsonArray = info.getJSONArray("icon")
                    pickerShowJsonArray = info.getJSONArray("org")
                    produceDataSourceJsonArray = info.getJSONArray("form")
                    userlevel = info.getInt("userlevel")
                    updateProduceKey(info.getString("md5"), info.toString())
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {}
        })
    }

    private fun updateProduceValue() {
        var produceKey: ProduceKey? = null
        val mDB: DbManager = x.getDb(BaseApplication().mDaoConfig)
        try {
            // updateProduceKey deletes all rows before saving, so the first row is the only one
            // this class leaves; with no row or a DbException the fields are left untouched.
            produceKey = mDB.selector(ProduceKey::class.java).findFirst()
        } catch (e: DbException) {
            e.printStackTrace()
        }
        if (produceKey != null) {
            // The cached value is the full info object, so it has the same icon, org, form and
            // userlevel keys as a server reply.
            val produceKeyJsonObject = JSONObject(produceKey.produceValue)
            produceLogoJsonArray = produceKeyJsonObject.getJSONArray("icon")
            pickerShowJsonArray = produceKeyJsonObject.getJSONArray("org")
            produceDataSourceJsonArray = produceKeyJsonObject.getJSONArray("form")
            userlevel = produceKeyJsonObject.getInt("userlevel")
        }
    }

    private fun updateProduceKey(key: String, data: String) {
        val produceKey = ProduceKey()
        produceKey.produceKey = key
        produceKey.produceValue = data
        val mDB: DbManager = x.getDb(BaseApplication().mDaoConfig)
        try {
            // Delete-then-save keeps at most one cached config row.
            mDB.delete(ProduceKey::class.java)
            mDB.saveOrUpdate(produceKey)
        } catch (e: DbException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the cached md5, or an empty string when there is no row or the read throws.
     */
    private fun getProduceKey(): String {
        var produceKey: ProduceKey? = null
        val mDB: DbManager = x.getDb(BaseApplication().mDaoConfig)
        try {
            produceKey = mDB.selector(ProduceKey::class.java).findFirst()
        } catch (e: DbException) {
            e.printStackTrace()
        }
        return if (produceKey == null) {
            ""
        } else {
            produceKey.produceKey
        }
    }

    /**
     * Assembles the service name plus two JSON-string params, bind and datas, and posts them; the
     * progress dialog ignores outside touches and is dismissed in onFinish.
     */
    private fun postProduce() {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        BaseSharedPreferences.getSharedPreferences(this)

        val params = HashMap<String, String>()
        params["service"] = "Teacher_AppBuild.SubmitAppBuild"

        val datas = JSONObject()

        // 定制应用数据
        val customiza = JSONObject()

        val editProduceTitle = findViewById(R.id.edit_produce_title) as AppCompatEditText
        // Title is read straight from the edit field at submit time, not cached.
        customiza.put("title", editProduceTitle.text.toString())

        customiza.put("icon", dataLogo)
        // Unpicked levels are sent as empty strings.
        customiza.put("greade", checkGrade)
        customiza.put("class", checkClass)
        customiza.put("student", checkStudent)
        customiza.put("teacher", "0")

        val switchProducePush = findViewById(R.id.switch_produce_push) as Switch
        // The switch state is read here, separately from the pushMessage and pushApp flags.
        customiza.put("ispush", if (switchProducePush.isChecked) "1" else "0")

        datas.put("customiza", customiza)

        // 数据源
        val array = JSONArray()
        // Relies on checkProduce: every entry has a real formChildPosition here, or the JSON
        // lookups below would throw.
        for (i in 0 until dataSourceList.size) {
            val jsonObject = JSONObject()
            val produceInfo = dataSourceList[i]

            // tid is the chosen condition's id and biid its sourceid.
            jsonObject.put("tid", produceDataSourceJsonArray.getJSONObject(produceInfo.formPosition).getJSONArray("child").getJSONObject(produceInfo.formChildPosition).getString("id"))
            jsonObject.put("biid", produceDataSourceJsonArray.getJSONObject(produceInfo.formPosition).getJSONArray("child").getJSONObject(produceInfo.formChildPosition).getString("sourceid"))

            // 字段选中情况
            val fieldList = produceInfo.formChildCheck

            // Only checked fields are sent, as id to name; e.g. (f1,A,checked) and
            // (f2,B,unchecked) give {"f1":"A"}.
            val fieldObj = JSONObject()
            for (j in 0 until fieldList.size) {
                val fieldInfo = fieldList[j]
                if (fieldInfo.dataCheck) {
                    fieldObj.put(fieldInfo.dataId, fieldInfo.dataName)
                }
            }

            jsonObject.put("fieldlist", fieldObj)

            // The array holds this same JSONObject, so the bccdata key added below still appears
            // in the sent data.
            array.put(jsonObject)

            // 数据源参数
            if (produceInfo.urlParameter == "") {
                jsonObject.put("bccdata", "")
            } else {
                jsonObject.put("bccdata", JSONObject(produceInfo.urlParameter))
            }

        }
        datas.put("conditionlist", array)

        // 推送信息
        val pushObj = JSONObject()

        // 获取周期数据
        when (pushLong) {
            0 -> {
                pushObj.put("hztype", 1)
                pushObj.put("hztime", 1)
            }
            1 -> {
                pushObj.put("hztype", 1)
                pushObj.put("hztime", 3)
            }
            2 -> {
                pushObj.put("hztype", 2)
                pushObj.put("hztime", 1)
            }
            3 -> {
                pushObj.put("hztype", 3)
                pushObj.put("hztime", 1)
            }
        }
        // 推送时间
        pushObj.put("pushtime", pushTime)
        // 推送类型
        val arrayType = JSONArray()
        // pushtype lists 1 for SMS and 2 for app, e.g. both on gives [1,2] and both off gives [].
        if (pushMessage) {
            arrayType.put(1)
        }
        if (pushApp) {
            arrayType.put(2)
        }
        pushObj.put("pushtype", arrayType)
        // 写入数据
        datas.put("push", pushObj)

        // 绑定关系
        val bindObj = JSONObject()
        // Only non-empty ids become keys, so an unset target is absent rather than empty.
        if (workId != "") {
            bindObj.put("user", workId)
        }
        if (studentOrgId != "") {
            bindObj.put("studentorg", studentOrgId)
        }
        if (studentId != "") {
            bindObj.put("student", studentId)
        }
        if (parentsOrgId != "") {
            bindObj.put("parentorg", parentsOrgId)
        }
        if (parentsId != "") {
            bindObj.put("parent", parentsId)
        }
        // 写入参数
        params["bind"] = bindObj.toString()
        params["datas"] = datas.toString()

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            // The server's msg is shown, then the caller gets RESULT_OK and this screen closes.
            override fun onSuccess(mResult: String) {
                val msgJsonObject = JSONObject(mResult)
                Toast.makeText(x.app(), msgJsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // The dialog is closed here, not in onSuccess or onError.
            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }

    /**
     * Confirms before removing the row at the given position; the full refresh rebinds remaining
     * rows so their captured positions shift down correctly.
     */
    internal fun dialogRemoveDataSource(position: Int) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null)

        val myCenterDialog = DialogUtil.getCenterDialog(this, dialogView)
        myCenterDialog.setCanceledOnTouchOutside(true)
        myCenterDialog.show()

        val dialogWarning = dialogView.findViewById(R.id.tv_warning_title) as AppCompatTextView
        val dialogCancel = dialogView.findViewById(R.id.tv_warning_cancel) as AppCompatTextView
        val dialogOk = dialogView.findViewById(R.id.tv_warning_ok) as AppCompatTextView

        dialogWarning.text = "删除该条数据源"

        dialogCancel.setOnClickListener { myCenterDialog.dismiss() }

        dialogOk.setOnClickListener {
            myCenterDialog.dismiss()
            dataSourceList.removeAt(position)
            (findViewById(R.id.list_produce_data_source) as RecyclerView).adapter.notifyDataSetChanged()
        }
    }

    /**
     * Clears every data source but leaves pickerRange as is; with the list empty, the range
     * pickers open normally on the next tap.
     */
    private fun dialogRemoveDataSourceAll() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null)

        val myCenterDialog = DialogUtil.getCenterDialog(this, dialogView)
        myCenterDialog.setCanceledOnTouchOutside(true)
        myCenterDialog.show()

        val dialogWarning = dialogView.findViewById(R.id.tv_warning_title) as AppCompatTextView
        val dialogCancel = dialogView.findViewById(R.id.tv_warning_cancel) as AppCompatTextView
        val dialogOk = dialogView.findViewById(R.id.tv_warning_ok) as AppCompatTextView

        dialogWarning.text = "重新选择展示范围，已选择的数据源将被删除，是否删除"

        dialogCancel.setOnClickListener { myCenterDialog.dismiss() }

        dialogOk.setOnClickListener {
            myCenterDialog.dismiss()
            dataSourceList.clear()
            (findViewById(R.id.list_produce_data_source) as RecyclerView).adapter.notifyDataSetChanged()
        }
    }

    /**
     * Each branch acts only on RESULT_OK; the request codes match those passed to the child
     * screens above.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> if (resultCode == Activity.RESULT_OK) {
                // The icon value is what gets submitted, the URL only feeds the preview.
                dataLogo = data!!.getStringExtra("DataLogo")
                dataLogoUrl = data.getStringExtra("DataLogoUrl")
                (findViewById(R.id.img_produce_logo_add) as SimpleDraweeView).setImageURI(dataLogoUrl)
            }
            2 -> if (resultCode == Activity.RESULT_OK) {
                // New entry points at the chosen form with no condition, no URL parameter and no
                // fields, so it stays incomplete until request 3 returns.
                val dataSourcePosition = data!!.getIntExtra("DataSourcePosition", 0)
                val childCheck: ArrayList<CheckInfo> = ArrayList()
                val produceInfo = ProduceInfo(dataSourcePosition, -1, "", childCheck)
                dataSourceList.add(produceInfo)
                (findViewById(R.id.list_produce_data_source) as RecyclerView).adapter.notifyDataSetChanged()
            }
            3 -> if (resultCode == Activity.RESULT_OK) {
                // Sets the chosen condition index on the row, then rebuilds its fields from that
                // condition's field array, all checked, replacing any earlier ticks; e.g. three
                // fields give three checked tags.
                val requestPosition = data!!.getIntExtra("RequestPosition", 0)
                val dataPosition = data.getIntExtra("DataPosition", 0)

                val dataSourceInfo = dataSourceList[requestPosition]
                dataSourceInfo.formChildPosition = dataPosition
                dataSourceList[requestPosition] = dataSourceInfo

                val childList: ArrayList<CheckInfo> = ArrayList()
                val childField = produceDataSourceJsonArray.getJSONObject(dataSourceInfo.formPosition).getJSONArray("child").getJSONObject(dataSourceInfo.formChildPosition).getJSONArray("field")
                for (i in 0 until childField.length()) {
                    val childJsonObject = childField.getJSONObject(i)
                    val dataId = childJsonObject.getString("id")
                    val dataName = childJsonObject.getString("name")
                    val childInfo = CheckInfo(dataId, dataName, true)
                    childList.add(childInfo)
                }
                dataSourceInfo.formChildCheck = childList

                (findViewById(R.id.list_produce_data_source) as RecyclerView).adapter.notifyDataSetChanged()
            }
            4 -> if (resultCode == Activity.RESULT_OK) {
                // The returned JSON text is kept as urlParameter, later used for the page URL and
                // sent as bccdata.
                val jsonString = data!!.getStringExtra("Json")
                val requestPosition = data.getIntExtra("RequestPosition", 0)

                val dataSourceInfo = dataSourceList[requestPosition]
                dataSourceInfo.urlParameter = jsonString
                dataSourceList[requestPosition] = dataSourceInfo

                (findViewById(R.id.list_produce_data_source) as RecyclerView).adapter.notifyDataSetChanged()
            }
            5 -> if (resultCode == Activity.RESULT_OK) {
                // Missing extras fall back to pushLong 1 and both push flags off.
                pushLong = data!!.getIntExtra("PushLong", 1)
                pushTime = data.getStringExtra("PushTime")
                pushMessage = data.getBooleanExtra("PushMessage", false)
                pushApp = data.getBooleanExtra("PushApp", false)

                val tvProducePush = findViewById(R.id.tv_produce_push) as AppCompatTextView

                // Builds the summary line, e.g. app push on, SMS off, pushLong 2 and 10:00 give
                // the app label, the weekly label, then 10:00.
                val strB = StringBuffer()
                if (pushApp) {
                    strB.append("App推送 ")
                }
                if (pushMessage) {
                    strB.append("短信推送 ")
                }
                when (pushLong) {
                    0 -> {
                        strB.append("每天 ")
                    }
                    1 -> {
                        strB.append("每三天 ")
                    }
                    2 -> {
                        strB.append("每周 ")
                    }
                    3 -> {
                        strB.append("每月 ")
                    }
                }
                strB.append(pushTime)

                tvProducePush.text = strB.toString()


                // Bind ids and names replace the previous ones on every result; postProduce uses
                // only the ids.
                workId = data.getStringExtra("WorkId")
                workName = data.getStringExtra("WorkName")
                parentsOrgId = data.getStringExtra("ParentsOrgId")
                parentsOrgName = data.getStringExtra("ParentsOrgName")
                parentsId = data.getStringExtra("ParentsId")
                parentsName = data.getStringExtra("ParentsName")
                studentOrgId = data.getStringExtra("StudentOrgId")
                studentOrgName = data.getStringExtra("StudentOrgName")
                studentId = data.getStringExtra("StudentId")
                studentName = data.getStringExtra("StudentName")
            }
        }
    }
}
