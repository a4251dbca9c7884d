/*
 * Lets a user set push options and pick message recipients, then hands every choice back to the
 * screen that opened it as intent extras. A caller starts it through goUI with a user level, and
 * showUI uses that level to show or hide the parent and student picker rows. Taps change the
 * option fields, open a time picker, or launch picker screens whose results come back through
 * onActivityResult. There the picked items are deduplicated and joined into comma-separated id and
 * name strings. Parents and students each hold either a grade-level or an in-class selection, and
 * storing one clears the other; nothing reaches the caller until onClickPushOk runs.
 */
package com.renrinex.parent.produce

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import android.text.TextUtils
import android.view.View

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.info.SelectInfo
import com.renrinex.parent.list.org.OrgModel
import com.renrinex.parent.list.org.OrgSortListUI
import com.renrinex.parent.sms.MultilevelSelectActivity

import java.text.SimpleDateFormat
import java.util.Calendar

import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event

@ContentView(R.layout.ui_produce_push_setting)
class ProducePushSettingUI : BaseActivity() {

    /** push 消息保留时长 */
    private var pushLong = 0
    /** 是否应用内消息推送 */
    private var pushMessage = false
    /** 是否开启手机推送 */
    private var pushApp = false
    /** 推送时间--定时推送 */
    private var pushTime = ""

    /** 选中的老师id 均已,分割 */
    private var workId = ""
    /** 选中的老师 均已,分割 */
    private var workName = ""
    /** 选中的老师 数据列表 */
    private val workList= arrayListOf<SelectInfo>()

    /** 选中的家长班级id 均已,分割 */
    private var parentsOrgId = ""
    /** 选中的家长班级 名称 均已,分割 */
    private var parentsOrgName = ""
    /** 选中的家长id 均已,分割 */
    private var parentsId = ""
    /** 选中的家长名称 均已,分割 */
    private var parentsName = ""

    /** 选中的家长班级 数据列表 */
    private val orgParentList= arrayListOf<SelectInfo>()

    /** 选中的学生班级id 均已,分割 */
    private var studentOrgId = ""
    /** 选中的学生班级 名称 均已,分割 */
    private var studentOrgName = ""
    /** 选中的学生id 均已,分割 */
    private var studentId = ""
    /** 选中的学生名称 均已,分割 */
    private var studentName = ""

    /** 选中的学生班级 数据列表 */
    private val orgStudentList= arrayListOf<SelectInfo>()


    /**
     * showUI only runs after super.onCreate, because every findViewById call in it needs the
     * layout to be set by then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showUI()
    }

    @Event(value = intArrayOf(R.id.img_back), type = View.OnClickListener::class)
    private fun onClickBack(v: View?) {
        // Leaves through onBackPressed; unlike onClickPushOk it sets no result here, so the
        // choices made on this screen are not sent back from this handler.
        onBackPressed()
    }

    /**
     * Sets the starting state: retention index 1, phone push on, pushTime "10:00", and picker rows
     * shown per Userlevel. btnPushApp toggles rather than sets, so this single call turns pushApp
     * from its initial false to true. pushMessage is not touched and starts off.
     */
    private fun showUI() {
        val titleImgContent: AppCompatTextView = findViewById<AppCompatTextView>(R.id.tv_bar_title)
        titleImgContent.setText("修改推送设置")

        // Index 1 highlights tv_push_long_2, so a user who confirms without touching the buttons
        // returns PushLong 1.
        btnPushLong(1)
        btnPushApp()
        // Only pushTime and the label colours are set here; the label text comes from the layout
        // until the time picker writes the chosen time into it.
        pushTime = "10:00"
        findViewById<AppCompatTextView>(R.id.tv_produce_push_time).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_blue))
        findViewById<AppCompatTextView>(R.id.tv_produce_push_time).setTextColor(ContextCompat.getColor(this, R.color.front_white))

        // Userlevel defaults to 0 when the extra is missing. Level 0 hides all four parent and
        // student rows, so only staff can be picked. Level 1 shows only the in-class rows, and
        // level 2 shows both grade and class rows. Any other value leaves visibility as the layout
        // defines it.
        when (this.intent.getIntExtra("Userlevel", 0)) {
            0 -> {
                findViewById<LinearLayoutCompat>(R.id.lin_produce_push_parent_grade).visibility = View.GONE
                findViewById<LinearLayoutCompat>(R.id.lin_produce_push_parent_class).visibility = View.GONE
                findViewById<LinearLayoutCompat>(R.id.lin_produce_push_student_grade).visibility = View.GONE
                findViewById<LinearLayoutCompat>(R.id.lin_produce_push_student_class).visibility = View.GONE
            }
            1 -> {
                findViewById<LinearLayoutCompat>(R.id.lin_produce_push_parent_grade).visibility = View.GONE
                findViewById<LinearLayoutCompat>(R.id.lin_produce_push_parent_class).visibility = View.VISIBLE
                findViewById<LinearLayoutCompat>(R.id.lin_produce_push_student_grade).visibility = View.GONE
                findViewById<LinearLayoutCompat>(R.id.lin_produce_push_student_class).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<LinearLayoutCompat>(R.id.lin_produce_push_parent_grade).visibility = View.VISIBLE
                findViewById<LinearLayoutCompat>(R.id.lin_produce_push_parent_class).visibility = View.VISIBLE
                findViewById<LinearLayoutCompat>(R.id.lin_produce_push_student_grade).visibility = View.VISIBLE
                findViewById<LinearLayoutCompat>(R.id.lin_produce_push_student_class).visibility = View.VISIBLE
            }
        }
    }

    @Event(value = intArrayOf(R.id.tv_push_long_1), type = View.OnClickListener::class)
    private fun onClickPushLong1(v: View?) {
        // The four retention buttons map to indices 0–3 in order; btnPushLong stores the index,
        // not a duration, so the caller must interpret PushLong.
        btnPushLong(0)
    }

    @Event(value = intArrayOf(R.id.tv_push_long_2), type = View.OnClickListener::class)
    private fun onClickPushLong2(v: View?) {
        btnPushLong(1)
    }

    @Event(value = intArrayOf(R.id.tv_push_long_3), type = View.OnClickListener::class)
    private fun onClickPushLong3(v: View?) {
        btnPushLong(2)
    }

    @Event(value = intArrayOf(R.id.tv_push_long_4), type = View.OnClickListener::class)
    private fun onClickPushLong4(v: View?) {
        btnPushLong(3)
    }

    /** 应用内提醒 */
    @Event(value = intArrayOf(R.id.lin_produce_push_message), type = View.OnClickListener::class)
    private fun onClickPushMessage(v: View?) {
        // Each tap flips the flag, so two taps bring it back to the starting off state.
        btnPushMessage()
    }

    /** 手机推送 */
    @Event(value = intArrayOf(R.id.lin_produce_push_push), type = View.OnClickListener::class)
    private fun onClickPushPush(v: View?) {
        // Because showUI already flipped pushApp once, the first tap here turns phone push off.
        btnPushApp()
    }

    /** 定时推送 */
    @Event(value = intArrayOf(R.id.tv_produce_push_time), type = View.OnClickListener::class)
    private fun onClickPushTime(v: View?) {
        // The picker opens at 10:00 each time rather than at the last chosen pushTime; see
        // showPushTimePickerView.
        showPushTimePickerView()
    }

    /** 接收人 - 教职工 */
    @Event(value = intArrayOf(R.id.lin_produce_push_teacher), type = View.OnClickListener::class)
    private fun onClickPushTeacher(v: View?) {
        // The ids of the last confirmed staff picks are handed to the picker as selectList. The
        // list is empty before the first result. Repeated ids in workList are passed as they are,
        // because dedup only happens when the result comes back.
        val selectList= arrayListOf<String>()
        selectList.addAll(workList.map { it.selectId })

        // The 1 passed last matches the onActivityResult branch that reads a SelectInfo list under
        // "info" and fills workId and workName.
        MultilevelSelectActivity.goUI(this, "选择教职工", 1, selectList, 1)
    }

    /** 接收人 - 家长 - 选择班级间(年级) */
    @Event(value = intArrayOf(R.id.lin_produce_push_parent_grade), type = View.OnClickListener::class)
    private fun onClickPushParentGrade(v: View?) {
        val selectList= arrayListOf<String>()
        // Same flow as the staff picker, but seeded from orgParentList.
        selectList.addAll(orgParentList.map { it.selectId })

        // The 2 passed last matches the branch that fills parentsOrgId and parentsOrgName and
        // clears the in-class parent fields.
        MultilevelSelectActivity.goUI(this, "选择家长", 0, selectList, 2)
    }

    /** 接收人 - 家长 - 选择班级内(班级) */
    @Event(value = intArrayOf(R.id.lin_produce_push_parent_class), type = View.OnClickListener::class)
    private fun onClickPushParentClass(v: View?) {
        // No earlier picks are passed here. The 3 matches the branch that reads an OrgModel list
        // under "data", sets parentsId and parentsName, and clears the grade-level parent fields.
        OrgSortListUI.goUI(this, 0, "选择家长", true, 3)
    }

    /** 接收人 - 学生 - 选择班级间(年级) */
    @Event(value = intArrayOf(R.id.lin_produce_push_student_grade), type = View.OnClickListener::class)
    private fun onClickPushStudentGrade(v: View?) {
        val selectList= arrayListOf<String>()
        // Seeded from orgStudentList, the grade-level student picks from the last result.
        selectList.addAll(orgStudentList.map { it.selectId })

        // The 4 matches the branch that fills studentOrgId and studentOrgName and clears the
        // in-class student fields.
        MultilevelSelectActivity.goUI(this, "选择学生", 0, selectList, 4)
    }

    /** 接收人 - 学生 - 选择班级内(班级) */
    @Event(value = intArrayOf(R.id.lin_produce_push_student_class), type = View.OnClickListener::class)
    private fun onClickPushStudentClass(v: View?) {
        // The 5 matches the branch that reads OrgModel items under "data" into studentId and
        // studentName and clears the grade-level student fields.
        OrgSortListUI.goUI(this, 1, "选择学生", true, 5)
    }

    /** 点击展示全部 -- 教职员 */
    @Event(value = intArrayOf(R.id.tv_produce_push_teacher_all), type = View.OnClickListener::class)
    private fun onClickPushTeacherAll(v: View?) {
        // The link's own label holds the toggle state. While it reads 展开 the list is collapsed to
        // two lines, so a tap lifts the line limit and relabels the link 收起. Any other label
        // collapses the list back to two lines.
        if (findViewById<AppCompatTextView>(R.id.tv_produce_push_teacher_all).text == "展开") {
            findViewById<AppCompatTextView>(R.id.tv_produce_push_teacher).setMaxLines(Integer.MAX_VALUE)
            findViewById<AppCompatTextView>(R.id.tv_produce_push_teacher_all).setText("收起")
        } else {
            findViewById<AppCompatTextView>(R.id.tv_produce_push_teacher).setMaxLines(2)
            findViewById<AppCompatTextView>(R.id.tv_produce_push_teacher_all).setText("展开")
        }
    }

    /** 点击展示全部 -- 家长 */
    @Event(value = intArrayOf(R.id.tv_produce_push_parent_all), type = View.OnClickListener::class)
    private fun onClickPushParentAll(v: View?) {
        // Same label-driven toggle as the staff list, applied to the parent names.
        if (findViewById<AppCompatTextView>(R.id.tv_produce_push_parent_all).text == "展开") {
            findViewById<AppCompatTextView>(R.id.tv_produce_push_parent).setMaxLines(Integer.MAX_VALUE)
            findViewById<AppCompatTextView>(R.id.tv_produce_push_parent_all).setText("收起")
        } else {
            findViewById<AppCompatTextView>(R.id.tv_produce_push_parent).setMaxLines(2)
            findViewById<AppCompatTextView>(R.id.tv_produce_push_parent_all).setText("展开")
        }
    }

    /** 点击展示全部 -- 学生 */
    @Event(value = intArrayOf(R.id.tv_produce_push_student_all), type = View.OnClickListener::class)
    private fun onClickPushStudentAll(v: View?) {
        // Same label-driven toggle as the staff list, applied to the student names.
        if (findViewById<AppCompatTextView>(R.id.tv_produce_push_student_all).text == "展开") {
            findViewById<AppCompatTextView>(R.id.tv_produce_push_student).setMaxLines(Integer.MAX_VALUE)
            findViewById<AppCompatTextView>(R.id.tv_produce_push_student_all).setText("收起")
        } else {
            findViewById<AppCompatTextView>(R.id.tv_produce_push_student).setMaxLines(2)
            findViewById<AppCompatTextView>(R.id.tv_produce_push_student_all).setText("展开")
        }
    }

    /** 确定 */
    @Event(value = intArrayOf(R.id.tv_bar_right), type = View.OnClickListener::class)
    private fun onClickPushOk(v: View?) {
        // Every field is sent, including empty strings for the unused half of each parent and
        // student pair. The caller can tell a grade-level selection from an in-class one by which
        // pair is non-empty. Values go out as they stand, with no check here.
        val intent = Intent()
        intent.putExtra("PushLong", pushLong)
        intent.putExtra("PushMessage", pushMessage)
        intent.putExtra("PushApp", pushApp)
        intent.putExtra("PushTime", pushTime)

        intent.putExtra("WorkId", workId)
        intent.putExtra("WorkName", workName)

        intent.putExtra("ParentsOrgId", parentsOrgId)
        intent.putExtra("ParentsOrgName", parentsOrgName)
        intent.putExtra("ParentsId", parentsId)
        intent.putExtra("ParentsName", parentsName)

        intent.putExtra("StudentOrgId", studentOrgId)
        intent.putExtra("StudentOrgName", studentOrgName)
        intent.putExtra("StudentId", studentId)
        intent.putExtra("StudentName", studentName)
        // RESULT_OK and these extras reach the caller's onActivityResult under the requestCode it
        // passed to goUI, and finish closes the screen right after.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /****************************************************************************
     *** 选择推送时间
     ***************************************************************************/
    private fun showPushTimePickerView() {
        val pvTime: TimePickerView

        //时间选择器
        val selectedDate = Calendar.getInstance()//系统当前时间
        // The starting value is today's date with hour and minute forced to 10:00, the same as the
        // default pushTime. The date and seconds keep their current values but are neither shown
        // nor used.
        val hour = 10
        val minute = 0
        selectedDate.set(Calendar.HOUR_OF_DAY, hour)
        selectedDate.set(Calendar.MINUTE, minute)

        // On confirm, the chosen Date is formatted as 24-hour HH:mm, so 2:05 PM becomes "14:05".
        // That string is stored in pushTime, shown on the label, and the label is restyled as
        // selected. In the library's flag order (year, month, day, hour, minute, second), setType
        // enables only the hour and minute columns.
        pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val format = SimpleDateFormat("HH:mm")
            pushTime = format.format(date)
            findViewById<AppCompatTextView>(R.id.tv_produce_push_time).setText(format.format(date))

            findViewById<AppCompatTextView>(R.id.tv_produce_push_time).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_blue))
            findViewById<AppCompatTextView>(R.id.tv_produce_push_time).setTextColor(ContextCompat.getColor(this, R.color.front_white))

        }).setType(booleanArrayOf(false,false,false,true, true,false))
                .setTitleText("选择时间")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .setDate(selectedDate)
                .build()

        // A new picker is built on every tap; none is kept between calls.
        pvTime.show()
    }

    /****************************************************************************
     *** 应用内消息选择
     ***************************************************************************/
    private fun btnPushMessage() {
        // The new state is the opposite of the old one. The two labels and the row background are
        // then restyled to match: blue text on the checked background when on, gray text on the
        // unchecked background when off.
        pushMessage = !pushMessage

        if (pushMessage) {
            findViewById<AppCompatTextView>(R.id.tv_produce_push_message_title).setTextColor(ContextCompat.getColor(this, R.color.front_blue))
            findViewById<AppCompatTextView>(R.id.tv_produce_push_message_content).setTextColor(ContextCompat.getColor(this, R.color.front_blue))
            findViewById<LinearLayoutCompat>(R.id.lin_produce_push_message).setBackgroundResource(R.drawable.corner_produce_push_checked)
        } else {
            findViewById<AppCompatTextView>(R.id.tv_produce_push_message_title).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
            findViewById<AppCompatTextView>(R.id.tv_produce_push_message_content).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
            findViewById<LinearLayoutCompat>(R.id.lin_produce_push_message).setBackgroundResource(R.drawable.corner_produce_push_unchecked)
        }
    }

    /****************************************************************************
     *** 手机推送
     ***************************************************************************/
    private fun btnPushApp() {
        // Same toggle as btnPushMessage, applied to phone push; showUI calls it once, so the
        // screen opens with this option on.
        pushApp = !pushApp

        if (pushApp) {
            findViewById<AppCompatTextView>(R.id.tv_produce_push_push_title).setTextColor(ContextCompat.getColor(this, R.color.front_blue))
            findViewById<AppCompatTextView>(R.id.tv_produce_push_push_content).setTextColor(ContextCompat.getColor(this, R.color.front_blue))
            findViewById<LinearLayoutCompat>(R.id.lin_produce_push_push).setBackgroundResource(R.drawable.corner_produce_push_checked)
        } else {
            findViewById<AppCompatTextView>(R.id.tv_produce_push_push_title).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
            findViewById<AppCompatTextView>(R.id.tv_produce_push_push_content).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
            findViewById<LinearLayoutCompat>(R.id.lin_produce_push_push).setBackgroundResource(R.drawable.corner_produce_push_unchecked)
        }
    }

    /****************************************************************************
     *** 推送保留时长
     ***************************************************************************/
    private fun btnPushLong(selectPosition: Int) {
        // Stores the index first, then resets all four buttons to the unchecked look and
        // highlights only the chosen one, so one button looks selected. All callers pass 0–3; any
        // other index would be stored but leave all four buttons unchecked.
        pushLong = selectPosition

        findViewById<AppCompatTextView>(R.id.tv_push_long_1).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
        findViewById<AppCompatTextView>(R.id.tv_push_long_2).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
        findViewById<AppCompatTextView>(R.id.tv_push_long_3).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
        findViewById<AppCompatTextView>(R.id.tv_push_long_4).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
        findViewById<AppCompatTextView>(R.id.tv_push_long_1).setBackgroundResource(R.drawable.corner_produce_check_unchecked)
        findViewById<AppCompatTextView>(R.id.tv_push_long_2).setBackgroundResource(R.drawable.corner_produce_check_unchecked)
        findViewById<AppCompatTextView>(R.id.tv_push_long_3).setBackgroundResource(R.drawable.corner_produce_check_unchecked)
        findViewById<AppCompatTextView>(R.id.tv_push_long_4).setBackgroundResource(R.drawable.corner_produce_check_unchecked)

        when (selectPosition) {
            0 -> {
                findViewById<AppCompatTextView>(R.id.tv_push_long_1).setTextColor(ContextCompat.getColor(this, R.color.front_white))
                findViewById<AppCompatTextView>(R.id.tv_push_long_1).setBackgroundResource(R.drawable.corner_produce_check_checked)
            }
            1 -> {
                findViewById<AppCompatTextView>(R.id.tv_push_long_2).setTextColor(ContextCompat.getColor(this, R.color.front_white))
                findViewById<AppCompatTextView>(R.id.tv_push_long_2).setBackgroundResource(R.drawable.corner_produce_check_checked)
            }
            2 -> {
                findViewById<AppCompatTextView>(R.id.tv_push_long_3).setTextColor(ContextCompat.getColor(this, R.color.front_white))
                findViewById<AppCompatTextView>(R.id.tv_push_long_3).setBackgroundResource(R.drawable.corner_produce_check_checked)
            }
            3 -> {
                findViewById<AppCompatTextView>(R.id.tv_push_long_4).setTextColor(ContextCompat.getColor(this, R.color.front_white))
                findViewById<AppCompatTextView>(R.id.tv_push_long_4).setBackgroundResource(R.drawable.corner_produce_check_checked)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each requestCode is one picker launched from this screen. Every branch acts only on
        // RESULT_OK, so a cancelled picker leaves the earlier selection and its labels unchanged.
        // Codes other than 1–5 get only the base class call.
        when(requestCode) {
            // 选择教职工
            1 -> {
                if (resultCode == RESULT_OK) {
                    // The new result replaces the old staff selection entirely; it is not merged
                    // with earlier picks.
                    workList.clear()
                    // The cast assumes the picker put a List<SelectInfo> under "info", and data
                    // must be present whenever the result is OK.
                    workList.addAll(data!!.getSerializableExtra("info") as List<SelectInfo>)

                    val selectIdList= arrayListOf<String>()
                    val selectNameList= arrayListOf<String>()

                    val selectIdOnlyList= workList.map { it.selectId }

                    // Repeated ids are dropped together with their names, so the two lists line
                    // up by position.
                    selectIdList.addAll(selectIdOnlyList.distinct())
                    // distinctBy keeps the first item for each id. With items (1,"A"), (2,"B") and
                    // (1,"C"), the names become [A, B], and C's name is dropped even though it
                    // differs from A.
                    selectNameList.addAll(workList.distinctBy { it.selectId }.map { it.selectName })

                    val idSb = StringBuffer()
                    val nameSb = StringBuffer()
                    // Each entry is appended with a trailing comma that is trimmed afterwards. For
                    // example, ids [1, 2] give "1,2," and then "1,2", and names [A, B] give "A,B".
                    for (i in 0 until selectIdList.size) {
                        idSb.append(selectIdList[i]+",")
                        // names follow ids by position
                        if (i < selectNameList.size) nameSb.append(selectNameList[i]+",")
                    }
                    // The trim runs only when there was at least one id, so an empty result leaves
                    // both strings empty. Both lists have the same length, so nameSb also ends in
                    // a comma whenever idSb does.
                    if (selectIdList.size > 0) {
                        idSb.deleteCharAt(idSb.length - 1)
                        nameSb.deleteCharAt(nameSb.length - 1)
                    }
                    workId = idSb.toString()
                    workName = nameSb.toString()
                    findViewById<AppCompatTextView>(R.id.tv_produce_push_teacher).text = workName
                    // An empty selection hides both the names label and its expand link. A
                    // non-empty one shows them collapsed to two lines, with the link reset to 展开
                    // whatever state it was in before.
                    if (TextUtils.isEmpty(workName)) {
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_teacher).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_teacher_all).visibility = View.GONE
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_teacher).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_teacher_all).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_teacher).setMaxLines(2)
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_teacher_all).setText("展开")
                    }
                }
            }
            //选择家长
            2 -> {
                if (resultCode == RESULT_OK) {
                    // Replaces the previous grade-level parent picks rather than merging with
                    // them.
                    orgParentList.clear()
                    orgParentList.addAll(data!!.getSerializableExtra("info") as List<SelectInfo>)

                    val selectIdList= arrayListOf<String>()
                    val selectNameList= arrayListOf<String>()

                    val selectIdOnlyList= orgParentList.map { it.selectId }

                    // Same dedup and comma join as the staff branch, applied to the grade-level
                    // parent picks.
                    selectIdList.addAll(selectIdOnlyList.distinct())
                    selectNameList.addAll(orgParentList.distinctBy { it.selectId }.map { it.selectName })

                    val idSb = StringBuffer()
                    val nameSb = StringBuffer()
                    for (i in 0 until selectIdList.size) {
                        idSb.append(selectIdList[i]+",")
                        // names follow ids by position
                        if (i < selectNameList.size) nameSb.append(selectNameList[i]+",")
                    }
                    if (selectIdList.size > 0) {
                        idSb.deleteCharAt(idSb.length - 1)
                        nameSb.deleteCharAt(nameSb.length - 1)
                    }
                    parentsOrgId = idSb.toString()
                    parentsOrgName = nameSb.toString()

                    // Grade-level and in-class parent picks exclude each other: storing this
                    // selection clears parentsId and parentsName, and the requestCode 3 branch
                    // does the reverse. orgParentList is kept, so the grade picker is seeded with
                    // it next time.
                    parentsId = ""
                    parentsName = ""

                    findViewById<AppCompatTextView>(R.id.tv_produce_push_parent).text = parentsOrgName
                    if (TextUtils.isEmpty(parentsOrgName)) {
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent_all).visibility = View.GONE
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent_all).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent).setMaxLines(2)
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent_all).setText("展开")

                        // Styles the grade row as the active mode and the class row as inactive.
                        // This happens only for a non-empty selection, so an empty result keeps
                        // the row styling of the previous choice.
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent_grade).setTextColor(ContextCompat.getColor(this, R.color.front_white))
                        findViewById<AppCompatImageView>(R.id.img_produce_push_parent_grade).setImageResource(R.mipmap.icon_arrow_right_white)
                        findViewById<LinearLayoutCompat>(R.id.lin_produce_push_parent_grade).background = ContextCompat.getDrawable(this, R.drawable.corner_produce_check_checked)

                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent_class).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
                        findViewById<AppCompatImageView>(R.id.img_produce_push_parent_class).setImageResource(R.mipmap.icon_arrow_right_gray)
                        findViewById<LinearLayoutCompat>(R.id.lin_produce_push_parent_class).background = ContextCompat.getDrawable(this, R.drawable.corner_produce_check_unchecked)
                    }
                }
            }
            //选择班级内家长
            3 -> {
                if (resultCode == RESULT_OK) {
                    // This picker returns OrgModel items under "data" instead of SelectInfo under
                    // "info", and no dedup is applied.
                    val dataList = data!!.getSerializableExtra("data") as ArrayList<OrgModel>

                    val idSb = StringBuffer()
                    val nameSb = StringBuffer()
                    // Commas go only between items, so no trimming is needed. Ids 7 and 9 named A
                    // and B give "7,9" and "A,B", and an empty list gives two empty strings, which
                    // hides the parent label below.
                    for (i in 0 until dataList.size) {
                        idSb.append(dataList[i].id)
                        nameSb.append(dataList[i].name)
                        if (i != dataList.size-1) {
                            idSb.append(",")
                            nameSb.append(",")
                        }
                    }

                    parentsId = idSb.toString()
                    parentsName = nameSb.toString()

                    // Clears the grade-level parent choice, mirroring the parentsId reset in the
                    // requestCode 2 branch. orgParentList is left as it is.
                    parentsOrgId = ""
                    parentsOrgName = ""

                    findViewById<AppCompatTextView>(R.id.tv_produce_push_parent).text = parentsName
                    if (TextUtils.isEmpty(parentsName)) {
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent_all).visibility = View.GONE
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent_all).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent).setMaxLines(2)
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent_all).setText("展开")

                        // Styles the class row as the active mode and the grade row as inactive,
                        // again only for a non-empty selection.
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent_grade).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
                        findViewById<AppCompatImageView>(R.id.img_produce_push_parent_grade).setImageResource(R.mipmap.icon_arrow_right_gray)
                        findViewById<LinearLayoutCompat>(R.id.lin_produce_push_parent_grade).background = ContextCompat.getDrawable(this, R.drawable.corner_produce_check_unchecked)

                        findViewById<AppCompatTextView>(R.id.tv_produce_push_parent_class).setTextColor(ContextCompat.getColor(this, R.color.front_white))
                        findViewById<AppCompatImageView>(R.id.img_produce_push_parent_class).setImageResource(R.mipmap.icon_arrow_right_white)
                        findViewById<LinearLayoutCompat>(R.id.lin_produce_push_parent_class).background = ContextCompat.getDrawable(this, R.drawable.corner_produce_check_checked)
                    }
                }
            }
            //选择学生
            4 -> {
                if (resultCode == RESULT_OK) {
                    // Replaces the previous grade-level student picks rather than merging with
                    // them.
                    orgStudentList.clear()
                    orgStudentList.addAll(data!!.getSerializableExtra("info") as List<SelectInfo>)

                    val selectIdList= arrayListOf<String>()
                    val selectNameList= arrayListOf<String>()

                    val selectIdOnlyList= orgStudentList.map { it.selectId }

                    // Same dedup and comma join as the staff branch, applied to the grade-level
                    // student picks.
                    selectIdList.addAll(selectIdOnlyList.distinct())
                    selectNameList.addAll(orgStudentList.distinctBy { it.selectId }.map { it.selectName })

                    val idSb = StringBuffer()
                    val nameSb = StringBuffer()
                    for (i in 0 until selectIdList.size) {
                        idSb.append(selectIdList[i]+",")
                        // names follow ids by position
                        if (i < selectNameList.size) nameSb.append(selectNameList[i]+",")
                    }
                    if (selectIdList.size > 0) {
                        idSb.deleteCharAt(idSb.length - 1)
                        nameSb.deleteCharAt(nameSb.length - 1)
                    }
                    studentOrgId = idSb.toString()
                    studentOrgName = nameSb.toString()

                    // Storing a grade-level student selection clears the in-class student fields;
                    // the requestCode 5 branch does the reverse.
                    studentId = ""
                    studentName = ""

                    findViewById<AppCompatTextView>(R.id.tv_produce_push_student).text = studentOrgName
                    if (TextUtils.isEmpty(studentOrgName)) {
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student_all).visibility = View.GONE
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student_all).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student).setMaxLines(2)
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student_all).setText("展开")

                        // Grade row shown active and class row inactive, only when the new
                        // selection is non-empty.
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student_grade).setTextColor(ContextCompat.getColor(this, R.color.front_white))
                        findViewById<AppCompatImageView>(R.id.img_produce_push_student_grade).setImageResource(R.mipmap.icon_arrow_right_white)
                        findViewById<LinearLayoutCompat>(R.id.lin_produce_push_student_grade).background = ContextCompat.getDrawable(this, R.drawable.corner_produce_check_checked)

                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student_class).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
                        findViewById<AppCompatImageView>(R.id.img_produce_push_student_class).setImageResource(R.mipmap.icon_arrow_right_gray)
                        findViewById<LinearLayoutCompat>(R.id.lin_produce_push_student_class).background = ContextCompat.getDrawable(this, R.drawable.corner_produce_check_unchecked)
                    }
                }
            }
            //选择班级内学生
            5 -> {
                if (resultCode == RESULT_OK) {
                    // Reads OrgModel items under "data" with no dedup, like the in-class parent
                    // branch.
                    val dataList = data!!.getSerializableExtra("data") as ArrayList<OrgModel>

                    val idSb = StringBuffer()
                    val nameSb = StringBuffer()
                    // Commas go only between items, so one student gives just its id and name, and
                    // an empty list gives empty strings and hides the student label.
                    for (i in 0 until dataList.size) {
                        idSb.append(dataList[i].id)
                        nameSb.append(dataList[i].name)
                        if (i != dataList.size-1) {
                            idSb.append(",")
                            nameSb.append(",")
                        }
                    }
                    studentId = idSb.toString()
                    studentName = nameSb.toString()

                    // Clears the grade-level student choice; orgStudentList is kept for seeding
                    // the grade picker.
                    studentOrgId = ""
                    studentOrgName = ""

                    findViewById<AppCompatTextView>(R.id.tv_produce_push_student).text = studentName
                    if (TextUtils.isEmpty(studentName)) {
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student_all).visibility = View.GONE
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student_all).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student).setMaxLines(2)
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student_all).setText("展开")

                        // Class row shown active and grade row inactive, only when the new
                        // selection is non-empty.
                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student_grade).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
                        findViewById<AppCompatImageView>(R.id.img_produce_push_student_grade).setImageResource(R.mipmap.icon_arrow_right_gray)
                        findViewById<LinearLayoutCompat>(R.id.lin_produce_push_student_grade).background = ContextCompat.getDrawable(this, R.drawable.corner_produce_check_unchecked)

                        findViewById<AppCompatTextView>(R.id.tv_produce_push_student_class).setTextColor(ContextCompat.getColor(this, R.color.front_white))
                        findViewById<AppCompatImageView>(R.id.img_produce_push_student_class).setImageResource(R.mipmap.icon_arrow_right_white)
                        findViewById<LinearLayoutCompat>(R.id.lin_produce_push_student_class).background = ContextCompat.getDrawable(this, R.drawable.corner_produce_check_checked)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Starts this screen for a result. userlevel goes into the "Userlevel" extra that showUI
         * reads, and requestCode is the code under which the caller later receives the extras set
         * in onClickPushOk.
         */
        fun goUI(baseActivity: Activity, userlevel: Int, requestCode: Int) {
            val intent = Intent(baseActivity, ProducePushSettingUI::class.java)
            intent.putExtra("Userlevel", userlevel)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

}
