/*
 * Lets the user choose which class-space entries go into a student's archive, then saves that
 * choice. onCreate reads the preselected ids from the launching intent, builds the list and
 * refresh layout, loads the term and student options, and starts a refresh that pulls pages of
 * entries through getArchivesInfo. A filter popup edits the shared filter fields (school year,
 * term, tag id and name, event flag), and the next refresh sends them. The term picker and the tag
 * screen each reopen that popup when they return. Check icons toggle ids in checkList, and the
 * confirm button posts the joined ids and finishes with RESULT_OK.
 */
package com.renrinex.parent.quality

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.facebook.drawee.view.SimpleDraweeView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.czone.CzoneDynamicFlagUpdateActivity
import com.renrinex.parent.czone.adapter.CzoneDynamicPhotoAdapter
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.model.PickerInfo
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.ui_quality_archives_update.*

import me.iwf.photopicker.PhotoPreview

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(R.layout.ui_quality_archives_update)
class QualityArchivesUpdateUI : BaseActivity() {
    /**
     * Backs mBaseAdapter; a response for page 1 replaces its contents, and any later page is
     * appended.
     */
    private var mList = ArrayList<JSONObject>()
    /**
     * A 1-based page number: onRefresh resets it to 1, onLoadMore raises it, a failed load lowers
     * it again, and a successful load overwrites it with the page the server reports.
     */
    private var page = 1
    /**
     * Fixed at 10 and sent by both getTags and getArchivesInfo.
     */
    private var pageSize = 10

    /**
     * Filled by getTags; each entry carries its term JSON as pickerJson, which showTermPickerView
     * reads back.
     */
    private var mSchoolYearInfoList = ArrayList<PickerInfo>()
    private var mStudentInfoList = ArrayList<PickerInfo>()
    /**
     * The filter fields from here to mEvent are sent unchanged by getArchivesInfo; the popup's
     * clear button resets them to empty strings and false.
     */
    private var mSchoolYear = ""
    private var mTerm = ""
    private var mFlagId = ""
    private var mFlagName = ""
    private var mEvent = false
    /**
     * Inflated once on first use and reused; its row listeners and texts are set again every time
     * it is shown.
     */
    private var mPopupWindowFilter: PopupWindow? = null

    /**
     * Ids of the selected entries. It starts from the Check extra, each check icon toggles an id
     * in it, and updateArchives joins the ids for saving.
     */
    var checkList = ArrayList<String>()
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * A single decoration shared by every row's photo grid. Each bind removes it before adding it,
     * so a recycled row never holds it twice.
     */
    var itemDecorationPhoto: RecyclerView.ItemDecoration? = null
    var mBaseAdapter: BaseAdapter<JSONObject>? = null

    companion object {
        /**
         * Check must be a JSON array string of ids, because showUI parses it with JSONArray; the
         * caller receives RESULT_OK under requestCode after a successful save.
         */
        fun goUI(
                baseActivity: Activity,
                title: String,
                classId: String,
                studentNumber: String,
                studentName: String,
                type: String,
                check: String,
                requestCode: Int
        ) {
            val intent = Intent(baseActivity, QualityArchivesUpdateUI::class.java)
            intent.putExtra("Title", title)
            intent.putExtra("ClassId", classId)
            intent.putExtra("StudentNumber", studentNumber)
            intent.putExtra("StudentName", studentName)
            intent.putExtra("Type", type)
            intent.putExtra("Check", check)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The order matters: showUI must set the adapter and the refresh listener first, because
     * startRefresh leads to getArchivesInfo, which dereferences mBaseAdapter with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        getTags()
        refresh.startRefresh()
    }

    @Event(value = [R.id.iv_bar_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    @Event(value = [R.id.tv_archives_update_ok], type = View.OnClickListener::class)
    private fun onClickUpdate(view: View) {
        updateArchives()
    }

    /**
     * Sends the current checkList for the student and type from the intent; the progress dialog
     * stays up until onFinish.
     */
    private fun updateArchives() {
        dialog.show()
        val map = HashMap<String, String>()
        map["service"] = "Teacher_Class.SaveArchives"
        map["student_number"] = intent.getStringExtra("StudentNumber")
        map["type"] = intent.getStringExtra("Type")
        // Joins the ids with commas and drops the trailing one. For example, ["3","7"] becomes
        // "3,7," and then "3,7"; with no ids checked nothing is appended and nothing is removed.
        val stringBuffer = StringBuffer()
        checkList.indices.forEach {
            stringBuffer.append(checkList[it])
            stringBuffer.append(",")
        }
        if (stringBuffer.toString() != "") {
            stringBuffer.deleteCharAt(stringBuffer.length - 1)
        }
        map["class_qzone_ids"] = stringBuffer.toString()
        // On success it shows the server's msg, returns RESULT_OK and closes. On error the screen
        // stays open so the user can retry; onFinish dismisses the dialog in both cases.
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val result = JSONObject(mResult)
                Toast.makeText(x.app(), result.getString("msg"), Toast.LENGTH_SHORT).show()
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

    /**
     * Loads the term and student options. Both lists are cleared before they are refilled, so
     * calling this again does not duplicate entries. Nothing is shown here; the lists only feed
     * the pickers.
     */
    private fun getTags() {
        val map = HashMap<String, String>()
        map["service"] = "Teacher_ClassQzone.GetSearchPage"
        map["org_id"] = intent.getStringExtra("ClassId")
        map["page"] = page.toString()
        map["page_size"] = pageSize.toString()
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val result = JSONObject(mResult).getJSONObject("info")
                mSchoolYearInfoList.clear()
                var mTerms = result.getJSONArray("terms")
                for (index in 0 until mTerms.length()) {
                    val mTerm = mTerms.getJSONObject(index)
                    // The label joins school_year and term with no separator, so "A" and "B" give
                    // "AB"; the whole term object is kept for showTermPickerView to read.
                    val info = PickerInfo("", mTerm.getString("school_year") + mTerm.getString("term"), mTerm)
                    mSchoolYearInfoList.add(info)
                }

                mStudentInfoList.clear()
                val mStudents = result.getJSONArray("students")
                for (index in 0 until mStudents.length()) {
                    val mStudent = mStudents.getJSONObject(index)
                    val info = PickerInfo(mStudent.getString("id"), mStudent.getString("name"), mStudent)
                    mStudentInfoList.add(info)
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
            }

        })
    }

    /**
     * Fetches one page of entries that match the current filter fields, for both refresh and
     * load-more.
     */
    private fun getArchivesInfo() {
        val map = HashMap<String, String>()
        map["service"] = "Teacher_ClassQzone.SearchQzoneList"
        map["org_id"] = intent.getStringExtra("ClassId")
        map["student_id"] = intent.getStringExtra("StudentNumber")
        map["academic_year"] = mSchoolYear
        map["semester"] = mTerm
        map["tags"] = mFlagId
        map["is_sign"] = if (mEvent) "1" else "0"
        map["page"] = page.toString()
        map["page_size"] = pageSize.toString()
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val result = JSONObject(mResult).getJSONObject("info")
                // Load-more stays enabled only while the server's page is below page_count. Page 2
                // of 3 keeps it on; page 3 of 3 turns it off.
                page = result.getInt("page")
                if (page < result.getInt("page_count")) {
                    refresh.setEnableLoadmore(true)
                } else {
                    refresh.setEnableLoadmore(false)
                }
                // Page 1 means a fresh query, so the old rows go; later pages accumulate.
                if (page == 1) {
                    mList.clear()
                }
                val mItems = result.getJSONArray("items")
                for (index in 0 until mItems.length()) {
                    val mItem = mItems.getJSONObject(index)
                    mList.add(mItem)
                }
                mBaseAdapter!!.notifyDataSetChanged()
                // The empty-state view is shown only when no rows remain after this response.
                if (mList.size == 0) {
                    lin_no_data.visibility = View.VISIBLE
                } else {
                    lin_no_data.visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                // Undoes the increment from onLoadMore so the next pull asks for the same page
                // again; a failed page-1 refresh keeps page at 1.
                if (page > 1) page--
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Stops both indicators, since either refresh or load-more may have started this
            // request.
            override fun onFinish() {
                refresh.finishRefreshing()
                refresh.finishLoadmore()
            }

        })
    }

    @Event(value = [R.id.lin_archives_filter], type = View.OnClickListener::class)
    private fun onClickFilter(view: View) {
        showPopupWindowFilter()
    }

    /**
     * Each call toggles the popup: it dismisses it if showing, otherwise it refreshes the texts
     * and shows it. The picker and tag callbacks dismiss it before leaving, so their later call
     * here shows it again with the new values.
     */
    private fun showPopupWindowFilter() {
        if (mPopupWindowFilter == null) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.popup_czone_search_filter, null, false)
            mPopupWindowFilter = PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            mPopupWindowFilter!!.isOutsideTouchable = false
        }

        val mPopView = mPopupWindowFilter!!
        val linOk = mPopView.contentView.findViewById<LinearLayoutCompat>(R.id.lin_czone_search_filter_ok)
        linOk.visibility = View.VISIBLE

        val linTerm = mPopView.contentView.findViewById<LinearLayoutCompat>(R.id.lin_czone_search_filter_school_year)
        val mSchoolYearView = mPopView.contentView.findViewById<AppCompatTextView>(R.id.tv_czone_search_filter_school_year)
        // Dismisses first so the term picker is not covered; the picker's selection handler
        // reopens the popup.
        linTerm.setOnClickListener {
            mPopupWindowFilter!!.dismiss()
            showTermPickerView()
        }

        // Shows the chosen year and term with a space between them; after a clear, only the space
        // remains.
        mSchoolYearView.text = mSchoolYear + " " + mTerm

        val linStudent = mPopView.contentView.findViewById<LinearLayoutCompat>(R.id.lin_czone_search_filter_student)
        val mStudentTextView = mPopView.contentView.findViewById<AppCompatTextView>(R.id.tv_czone_search_filter_student)
        // The student row is visible only when the stored _User_Type equals "teacher", and it
        // shows the name passed in the intent.
        if (BaseSharedPreferences.getSharedPreferences(this).getString("_User_Type", "") == "teacher") {
            linStudent.visibility = View.VISIBLE
            linStudent.setOnClickListener {
            }
            mStudentTextView.text = intent.getStringExtra("StudentName")
        } else {
            linStudent.visibility = View.GONE
        }

        val linFlag = mPopView.contentView.findViewById<LinearLayoutCompat>(R.id.lin_czone_search_filter_flag)
        val mFlagView = mPopView.contentView.findViewById<AppCompatTextView>(R.id.tv_czone_search_filter_flag)
        // Request code 1 is the value onActivityResult checks for the tag result.
        linFlag.setOnClickListener {
            mPopupWindowFilter!!.dismiss()
            CzoneDynamicFlagUpdateActivity.goUI(
                    this,
                    intent.getStringExtra("ClassId"),
                    1
            )
        }
        mFlagView.text = mFlagName

        val cBoxEvent = mPopView.contentView.findViewById<AppCompatCheckBox>(R.id.cbox_czone_search_filter_event)
        cBoxEvent.isChecked = mEvent
        // Writes mEvent as soon as the box changes; no request is sent until OK or clear starts a
        // refresh.
        cBoxEvent.setOnCheckedChangeListener { compoundButton, b ->
            mEvent = b
        }

        val linClose = mPopView.contentView.findViewById<AppCompatTextView>(R.id.tv_czone_search_filter_close)
        val linClear = mPopView.contentView.findViewById<AppCompatTextView>(R.id.tv_czone_search_filter_clear)
        val linOK = mPopView.contentView.findViewById<AppCompatTextView>(R.id.tv_czone_search_filter_ok)

        linClose.setOnClickListener {
            mPopupWindowFilter!!.dismiss()
        }
        // Resets every filter field and refreshes at once, which also reloads from page 1.
        linClear.setOnClickListener {
            mPopupWindowFilter!!.dismiss()
            mSchoolYear = ""
            mTerm = ""
            mFlagId = ""
            mFlagName = ""
            mEvent = false
            refresh.startRefresh()
        }
        // Refreshes with whatever the fields hold now; closing the popup instead keeps the edits
        // but sends nothing.
        linOK.setOnClickListener {
            mPopupWindowFilter!!.dismiss()
            refresh.startRefresh()
        }

        // Anchored under the filter bar with no offset.
        if (mPopView.isShowing) {
            mPopView.dismiss()
        } else {
            mPopView.showAsDropDown(lin_archives_filter, 0, 0)
        }
    }

    /**
     * Options come from mSchoolYearInfoList, so the picker is empty if getTags has not yet
     * succeeded. The index guard ignores a selection beyond the list.
     */
    private fun showTermPickerView() {
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1: Int, option2: Int, options3: Int, v: View ->
            if (options1 >= mSchoolYearInfoList.size) return@OnOptionsSelectListener
            val mTerm = mSchoolYearInfoList[options1].
                    pickerJson!!
            //返回的分别是三个级别的选中位置
            try {
                // If getString throws after school_year is set, mSchoolYear changes but mTerm
                // keeps its old value; the popup is reopened either way.
                mSchoolYear = mTerm.getString("school_year")
                this.mTerm = mTerm.getString("term")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            showPopupWindowFilter()
        })
                .setTitleText("选择学年")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black)) //设置选中项文字颜色
                .setContentTextSize(20)
                .build<Any>()

        pvOptions.setPicker(mSchoolYearInfoList);
        pvOptions.show()
    }

    private fun showUI() {
        // Seeds checkList from the Check extra; a value that is not a JSON array throws
        // JSONException here, inside onCreate.
        val mCheck = JSONArray(intent.getStringExtra("Check"))
        for (index in 0 until mCheck.length()) {
            checkList.add(mCheck.getString(index))
        }
        tv_bar_title.text = intent.getStringExtra("Title")

        val headerView = SinaRefreshView(this)
        headerView.setArrowResource(R.mipmap.arrow)
        headerView.setTextColor(-0x8ba2a4)
        refresh.setHeaderView(headerView)
        val bottomView = LoadingView(this)
        refresh.setBottomView(bottomView)

        // One divider between list rows; the photo decoration is created once here and shared by
        // every row bind.
        rcyc_archives.layoutManager = LinearLayoutManager(this)
        itemDecoration = SpacesItemDecoration(
                0, 2, ContextCompat.getColor(this, R.color.line_divider))
        rcyc_archives.addItemDecoration(itemDecoration)
        refresh.setEnableLoadmore(false)

        itemDecorationPhoto = SpacesItemDecoration(
                4, 4, ContextCompat.getColor(this, R.color.front_white))
        // Runs on each row bind, so anything set here must be set on both branches to clear state
        // left by a recycled row. getString and getJSONArray throw if the item lacks a key.
        mBaseAdapter = BaseAdapter<JSONObject>(R.layout.item_quality_archives_update, mList) { view, item, pos ->
            view.findViewById<AppCompatImageView>(R.id.img_archives_check).setOnClickListener {
                if (checkList.contains(item.getString("id"))) {
                    checkList.remove(item.getString("id"))
                } else {
                    checkList.add(item.getString("id"))
                }
                mBaseAdapter!!.notifyDataSetChanged()
            }
            if (checkList.contains(item.getString("id"))) {
                view.findViewById<AppCompatImageView>(R.id.img_archives_check).setImageResource(R.mipmap.icon_checkbox_checked)
            } else {
                view.findViewById<AppCompatImageView>(R.id.img_archives_check).setImageResource(R.mipmap.icon_checkbox_unchecked)
            }
            view.findViewById<SimpleDraweeView>(R.id.img_archives_user_logo).setImageURI(item.getString("avatar"))
            view.findViewById<AppCompatTextView>(R.id.tv_archives_user_name).text = item.getString("name")
            // Shows academic_year and semester with no separator, then a space, then time_text.
            view.findViewById<AppCompatTextView>(R.id.tv_archives_user_time).text = item.getString("academic_year") + item.getString("semester") + " " + item.getString("time_text")
            view.findViewById<AppCompatTextView>(R.id.tv_archives_content).text = item.getString("title")

            // A new photo list and adapter are made on every bind. The list is filled after the
            // adapter is attached and then announced with notifyDataSetChanged.
            val mPhotoList = ArrayList<String>()
            val mLayoutManager = GridLayoutManager(view.context, 3)
            view.findViewById<RecyclerView>(R.id.rcyc_archives_photo).layoutManager = mLayoutManager
            view.findViewById<RecyclerView>(R.id.rcyc_archives_photo).removeItemDecoration(itemDecorationPhoto)
            view.findViewById<RecyclerView>(R.id.rcyc_archives_photo).addItemDecoration(itemDecorationPhoto)
            val mPhotoAdapter = CzoneDynamicPhotoAdapter(mPhotoList, view.context)
            view.findViewById<RecyclerView>(R.id.rcyc_archives_photo).adapter = mPhotoAdapter
            // Tapping a photo opens a preview of this row's photos at that index, without a delete
            // button.
            mPhotoAdapter.setOnItemClickListener(object : CzoneDynamicPhotoAdapter.OnItemClickListener {
                override fun onClick(mPosition: Int) {
                    PhotoPreview.builder()
                            .setPhotos(mPhotoList)
                            .setCurrentItem(mPosition)
                            .setShowDeleteButton(false)
                            .start(this@QualityArchivesUpdateUI)
                }

                override fun onRemove(mPosition: Int) {
                }
            })
            val mImgs = item.getJSONArray("imgs")
            for (index in 0 until mImgs.length()) {
                mPhotoList.add(mImgs.getString(index))
            }
            view.findViewById<RecyclerView>(R.id.rcyc_archives_photo).adapter.notifyDataSetChanged()

            // Both the background and the text color are set in each branch, so a recycled row
            // never keeps the other state.
            if (item.getInt("is_sign") == 1) {
                view.findViewById<AppCompatTextView>(R.id.tv_archives_event).setBackgroundResource(R.drawable.corner_czone_release_flag_event)
                view.findViewById<AppCompatTextView>(R.id.tv_archives_event).setTextColor(ContextCompat.getColor(applicationContext, R.color.front_white))
            } else {
                view.findViewById<AppCompatTextView>(R.id.tv_archives_event).setBackgroundResource(R.drawable.corner_czone_release_flag)
                view.findViewById<AppCompatTextView>(R.id.tv_archives_event).setTextColor(ContextCompat.getColor(applicationContext, R.color.front_gray))
            }
            // Tags are joined with no separator, and the label is hidden when there are no tags or
            // all are empty.
            val mTags = item.getJSONArray("tags")
            val mTagsString = StringBuffer()
            for (index in 0 until mTags.length()) {
                mTagsString.append(mTags.getString(index))
            }
            if (mTagsString.toString() == "") {
                view.findViewById<AppCompatTextView>(R.id.tv_archives_flag).visibility = View.GONE

            } else {
                view.findViewById<AppCompatTextView>(R.id.tv_archives_flag).visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(R.id.tv_archives_flag).text = mTagsString.toString()
            }
            // The participants line is hidden when the field is empty; otherwise the text is
            // prefixed with the label.
            if (item.getString("participants") == "") {
                view.findViewById<AppCompatTextView>(R.id.tv_archives_partake).visibility = View.GONE
            } else {
                view.findViewById<AppCompatTextView>(R.id.tv_archives_partake).visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(R.id.tv_archives_partake).text = "参与人:" + item.getString("participants")
            }

        }
        rcyc_archives.adapter = mBaseAdapter
        // Load-more stays off until a response reports more than one page.
        refresh.setEnableLoadmore(false)
        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // a refresh always starts again from the first page
                page = 1
                getArchivesInfo()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                page++
                getArchivesInfo()
            }
        })
    }

    /**
     * Only the tag screen opened with code 1 is handled. It stores the chosen tag id and name and
     * reopens the popup, while a cancel leaves the filter unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            mFlagId = data!!.getStringExtra("FlagIdChecked")
            mFlagName = data.getStringExtra("FlagNameChecked")
            showPopupWindowFilter()
        }
    }
}
