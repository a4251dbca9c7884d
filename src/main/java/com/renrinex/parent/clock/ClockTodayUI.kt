/*
 * Runs a personal attendance screen that shows one day's clock-in records, tracks the device's
 * location, and lets the user submit a clock-in with a remark and one photo. On creation, the
 * header, date and list are built first. Location tracking then starts, and the chosen day's
 * records are fetched. Each successful location fix overwrites the location fields and rebinds the
 * list. Those fields are what punchClock later sends to the server. The remark dialog, photoList,
 * rcyc_clock_patch_remark_photo and uploadFile share state: the dialog seeds photoList, an
 * uploaded image replaces its first entry, and the submit button reads that entry back.
 */
package com.renrinex.parent.clock

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.clock.beout.ClockOutListUI
import com.renrinex.parent.clock.leave.ClockLeaveListUI
import com.renrinex.parent.clock.model.PhotoModel
import com.renrinex.parent.clock.work.ClockWorkListUI
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.ui_clock_today.*

import me.iwf.photopicker.PhotoPicker

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * The layout is injected through the xUtils ContentView annotation, and the Event-annotated
 * methods below are wired to clicks by the same library.
 */
@ContentView(R.layout.ui_clock_today)
class ClockTodayUI : BaseActivity(), AMapLocationListener {

    //    初始化位置信息
    private var mLocationClient: AMapLocationClient? = null

    /**
     * Assigned in initLocation, but the option actually applied to the client is a separate local
     * instance.
     */
    private var mLocationOption: com.amap.api.location.AMapLocationClientOption? = null

    /**
     * Adapter over mList for the day's records; it is created in showUI, so it must exist before
     * any location callback calls notifyDataSetChanged on it.
     */
    private var mBaseAdapter: BaseAdapter<JSONObject>? = null

    /**
     * Request code used when opening the system app settings page, so onActivityResult can tell
     * that return apart from the others.
     */
    private val permissionRequestCode = 100

    /**
     * Latest device location, written only by onLocationChanged; punchClock sends these values
     * rather than the configured punch location.
     */
    var locationLatitude = 0.0 // 位置纬度

    var locationLongitude = 0.0 // 位置经度

    /**
     * Stays empty until the first successful fix arrives.
     */
    var locationAddress = "" // 位置地址

    //    打卡位置信息
    var punchLatitude = 0.0 // 打卡位置纬度

    /**
     * Configured attendance location, overwritten from attend_config on every successful list
     * load.
     */
    var punchLongitude = 0.0 // 打卡位置经度

    /**
     * Allowed radius from the same attend_config, read as a double.
     */
    var punchRange = 0.0 // 打卡范围

    /**
     * Read from attend_config but not used anywhere else in this class.
     */
    private var punchAddress = "" // 打卡地址

    /**
     * Kept as a field so the decoration added in showUI can be referred to later.
     */
    private lateinit var itemDecoration: RecyclerView.ItemDecoration

    /**
     * Weekday labels indexed from Sunday, matching Calendar.DAY_OF_WEEK minus one.
     */
    private val list = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    /**
     * Produces the date string that is both displayed and sent as the date parameter of the list
     * request.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Hour and minute on a 24-hour clock; for example, a quarter past nine in the evening shows as
     * 21:15.
     */
    private val formatToday = SimpleDateFormat("HH:mm")

    /**
     * Location callback from the AMap client; a null location is ignored entirely.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            // An error code of zero is the only case whose values are stored; any other code
            // leaves the previous location in place.
            if (amapLocation.errorCode == 0) {
                locationAddress = amapLocation.address.toString()
                locationLatitude = amapLocation.latitude
                locationLongitude = amapLocation.longitude
                // Rebinds every row so the list reflects the new location values.
                mBaseAdapter!!.notifyDataSetChanged()
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.errorCode + ", errInfo:"
                        + amapLocation.errorInfo)

                // Code 12 is the only error code that opens the permission dialog; other errors
                // are only logged.
                if (amapLocation.errorCode == 12) {
                    showMissingPermissionDialog()
                }
            }
        }
    }

    /**
     * The order matters: showUI sets the date text and creates the adapter, initLocation may then
     * trigger callbacks that use that adapter, and getClockToday reads the date text.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        initLocation()
        getClockToday()
    }

    @Event(R.id.tv_bar_back, type = View.OnClickListener::class)
    private fun onClickBack(view: View) = onBackPressed()

    @Event(R.id.tv_bar_rule, type = View.OnClickListener::class)
    private fun onClickRule(view: View) = ClockRuleUI.goUI(this)

    @Event(R.id.lin_clock_date, type = View.OnClickListener::class)
    private fun onClickDate(view: View) = showDatePickerView()

    @Event(R.id.lin_clock_work, type = View.OnClickListener::class)
    private fun onClickBottomWork(view: View) = ClockWorkListUI.goUI(this)

    @Event(R.id.lin_clock_goout, type = View.OnClickListener::class)
    private fun onClickBottomGoout(view: View) = ClockOutListUI.goUI(this)

    @Event(R.id.lin_clock_leave, type = View.OnClickListener::class)
    private fun onClickBottomLeave(view: View) = ClockLeaveListUI.goUI(this)


    /**
     * Creates the client on the application context, so it does not hold the activity. The client
     * reports to this activity and is used with the sign-in location purpose.
     */
    private fun initLocation() {
        //初始化定位
        mLocationClient = com.amap.api.location.AMapLocationClient(applicationContext)
        //设置定位回调监听
        mLocationClient!!.setLocationListener(this)
        //初始化定位参数
        mLocationOption = com.amap.api.location.AMapLocationClientOption()
        //设置定位参数
        val option = com.amap.api.location.AMapLocationClientOption()
        option.setLocationPurpose(com.amap.api.location.AMapLocationClientOption.AMapLocationPurpose.SignIn)
        if (mLocationClient != null) {
            mLocationClient!!.setLocationOption(option)
            // Stopping before starting makes this a restart even if the client was already
            // running.
            mLocationClient!!.stopLocation()
            mLocationClient!!.startLocation()
        }
    }

    /**
     * Sets the title, the avatar and name from shared preferences, today's date and weekday, and a
     * list whose pull-to-refresh and load-more are both turned off.
     */
    private fun showUI() {
        val tv_bar_title = findViewById<AppCompatTextView>(R.id.tv_bar_title)
        tv_bar_title.text = "个人考勤"
        //显示用户信息
        val sp = BaseSharedPreferences.getSharedPreferences(this)
        img_clock_logo.setImageURI(sp.getString("_Teacher_Logo", "")) //头像
        tv_clock_username.text = sp.getString("_Teacher_Name", "") //用户名

        //显示日期信息
        val calendar = Calendar.getInstance() //获取日历
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives an index into list from
        // 0 to 6; for example, Wednesday is 4, which becomes 3.
        var week = calendar.get(Calendar.DAY_OF_WEEK) - 1
        if (week < 0) week = 0
        //考勤统计时间
        tv_clock_date.text = format.format(calendar.time) //设置日期
        // The date text set above is what getClockToday later sends, so it must be filled in
        // before the first fetch.
        tv_clock_week.text = list[week] //设置星期

        // A refresh header is still installed even though refreshing is disabled further down.
        val header = SinaRefreshView(this)
        header.setArrowResource(R.mipmap.arrow)
        header.setTextColor(-0x8ba2a4)
        refresh.setHeaderView(header)

        refresh.setBottomView(LoadingView(this))

        ryr_clock.layoutManager = LinearLayoutManager(this)

        // Zero spacing with a transparent colour, so the decoration adds no visible gap.
        itemDecoration = SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.transparent))
        ryr_clock.addItemDecoration(itemDecoration)

        refresh.setEnableLoadmore(false)
        // Rows are bound by ClockTodayShowUIListener, which is handed this activity.
        mBaseAdapter = BaseAdapter(R.layout.item_clock_today, mList, ClockTodayShowUIListener(this))
        ryr_clock.adapter = mBaseAdapter

        // Both gestures stay disabled, so the list is refilled only by explicit getClockToday
        // calls.
        refresh.setEnableRefresh(false)
        refresh.setEnableLoadmore(false)
    }

    /**
     * 打卡
     * @param times 签到类型
     * @param registerTimeDate 签到时间
     * @param range 签到范围
     * @param remark 签到备注
     * @param image 签到图片
     */
    private fun punchClock(times: String, registerTimeDate: String, range: Float, remark: String, image: String) {
        // The shared progress dialog blocks outside taps until onFinish dismisses it, whether the
        // request succeeds or fails.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        val map = HashMap<String, String>()
        map["service"] = "Teacher_Attend.AttendRegister"
        map["times"] = times
        map["register_time_date"] = registerTimeDate
        // The address and coordinates come from the last location fix and are empty or zero if no
        // fix has arrived yet.
        map["address"] = locationAddress
        map["longitude"] = locationLongitude.toString()
        map["latitude"] = locationLatitude.toString()
        map["range"] = range.toString()
        map["remark"] = remark
        map["image"] = image.toString()
        // Posted to the teacher app URL. On success, the info string is shown as the punch time,
        // and the list is reloaded to show the new record.
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any?> {
            override fun onSuccess(mResult: String) {
                val jsonObj = JSONObject(mResult)
                dialogPatchSuccess(jsonObj.getString("info"))
                getClockToday()
            }

            // Failures only show the error text; the list is not reloaded.
            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }

    /**
     * 考勤列表
     */
    private fun getClockToday() {
        // Fetches the records for the date currently shown in tv_clock_date, then refreshes the
        // attendance configuration and the list from the reply.
        val map = HashMap<String, String>()
        map["service"] = "Teacher_Attend.GetRegistersByDate"
        map["date"] = tv_clock_date.text.toString()
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any?> {
            override fun onSuccess(mResult: String) {
                // Expects info to contain attend_config and items; a missing key throws from the
                // JSON getters.
                val jsonObj = JSONObject(mResult).getJSONObject("info")
                val config = jsonObj.getJSONObject("attend_config")
                punchAddress = config.getString("address")
                punchLatitude = config.getDouble("latitude")
                punchLongitude = config.getDouble("longitude")
                punchRange = config.getDouble("range")

                val jsonObjectList = jsonObj.getJSONArray("items")
                // The list is cleared and refilled rather than appended to, so repeated loads
                // never duplicate records.
                mList.clear()
                for (index in 0 until jsonObjectList.length()) {
                    mList.add(jsonObjectList.getJSONObject(index))
                }
                mBaseAdapter!!.notifyDataSetChanged()
                // An empty items array shows the no-data panel, and any non-empty result hides it
                // again.
                if (mList.size == 0)
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                else
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Ends any refresh or load-more animation, even though both gestures are disabled.
            override fun onFinish() {
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }

    /**
     * 成功弹窗
     * @param time 打卡时间
     */
    private fun dialogPatchSuccess(time: String) {
        // Shows a centred confirmation dialog with the returned time, and outside taps do not
        // close it.
        val dialogContent = LayoutInflater.from(this).inflate(R.layout.dialog_clock_patch_success, null)
        val mDialog = DialogUtil.getCenterDialog(this, dialogContent)
        mDialog.setCanceledOnTouchOutside(false) //点击外侧不关闭
        mDialog.show()

        val tv_clock_patch_success_time = dialogContent.findViewById<AppCompatTextView>(R.id.tv_clock_patch_success_time)
        val tv_clock_patch_success_ok = dialogContent.findViewById<AppCompatTextView>(R.id.tv_clock_patch_success_ok)
        tv_clock_patch_success_time.text = time
        // The OK listener is handed this dialog instance.
        tv_clock_patch_success_ok.setOnClickListener(DialogPatchSuccessListener(mDialog))
    }

    /**
     * 打卡备注弹窗
     * @param no 签到类型
     * @param title 标题
     * @param time 签到时间
     * @param range 签到范围
     * @param remark 打卡备注
     * @param photo 打卡照片
     */
    fun dialogPatchRemark(update: Boolean, no: String, title: String, time: String, address: String, range: Float, remark: String, photo: String) {
        // The update flag switches between two modes: an editable form with a submit button,
        // seeded with one blank photo slot; or a read-only view of an existing record showing its
        // stored photo, if there is one.
        val dialogContent = LayoutInflater.from(this).inflate(R.layout.dialog_clock_patch_remark, null)
        val mDialog = DialogUtil.getCenterDialog(this, dialogContent)
        // An editable form can only be closed from its own controls, while a read-only view closes
        // on an outside tap.
        mDialog.setCanceledOnTouchOutside(!update) //补签时点击外侧不关闭
        mDialog.show()
        // Every way of closing the dialog empties photoList, so the next dialog starts with no
        // leftover photos.
        mDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                photoList.clear()
            }
        })

        val tv_clock_patch_remark_title = dialogContent.findViewById<TextView>(R.id.tv_clock_patch_remark_title)
        tv_clock_patch_remark_title.text = title

        val tv_clock_patch_remark_time = dialogContent.findViewById<TextView>(R.id.tv_clock_patch_remark_time)
        val tv_clock_patch_remark_address = dialogContent.findViewById<TextView>(R.id.tv_clock_patch_remark_address)
        val edit_clock_patch_remark = dialogContent.findViewById<EditText>(R.id.edit_clock_patch_remark)
        // The remark can be typed only in update mode.
        edit_clock_patch_remark.isEnabled = update
        val tv_clock_patch_remark_ok = dialogContent.findViewById<TextView>(R.id.tv_clock_patch_remark_ok)
        tv_clock_patch_remark_ok.visibility = if (update) View.VISIBLE else View.GONE

        //初始化签到数据,如果是补签需要特殊处理
        val calendar = Calendar.getInstance() //获取日历
        // In update mode the displayed time is the current HH:mm; otherwise it is the time passed
        // in. Submission still sends the passed-in time either way.
        tv_clock_patch_remark_time.text = if (update) {
            formatToday.format(calendar.time)
        } else {
            time
        }
        tv_clock_patch_remark_address.text = address
        // The remark is wrapped as an Editable so an existing remark can be shown or edited.
        edit_clock_patch_remark.text = Editable.Factory.getInstance().newEditable(remark) //设置备注
        //补签打卡事件
        tv_clock_patch_remark_ok.setOnClickListener {
            // Submission sends the type, time, range, the typed remark and the server path held in
            // the first photo slot.
            mDialog.dismiss()
            //上传补签信息
            punchClock(no, time, range, edit_clock_patch_remark.text.toString(), photoList[0].imagePost!!)
        }

        // Stored in a field so uploadFile can refresh this grid after an upload.
        rcyc_clock_patch_remark_photo = dialogContent.findViewById<RecyclerView>(R.id.rcyc_clock_patch_remark_photo)
        rcyc_clock_patch_remark_photo!!.removeItemDecoration(null)
        // Photos are laid out three per row with 10-pixel transparent spacing.
        rcyc_clock_patch_remark_photo!!.layoutManager = GridLayoutManager(this, 3) //设置3列显示
        val photoDecoration = SpacesItemDecoration(10, 10, ContextCompat.getColor(this, android.R.color.transparent))
        rcyc_clock_patch_remark_photo!!.addItemDecoration(photoDecoration)
        photoList.clear()
        // The blank PhotoModel gives the picker cell a slot that uploadFile later replaces at
        // index 0.
        if (update) {
            photoList.add(PhotoModel("", "", ""))
        } else {
            // An empty photo string in read-only mode leaves the grid with no items.
            if (photo.isNotEmpty()) {
                photoList.add(PhotoModel("", photo, photo))
            }
        }
        // DialogPatchRemarkPhotoBinder receives this activity and the update flag.
        val photoAdapter = BaseAdapter(R.layout.item_photo_czone, photoList, DialogPatchRemarkPhotoBinder(this, update))
        rcyc_clock_patch_remark_photo!!.adapter = photoAdapter
        rcyc_clock_patch_remark_photo!!.isNestedScrollingEnabled = false
    }

    /**
     * 显示日期选择弹窗
     */
    private fun showDatePickerView() {
        //时间选择器
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            //选中事件回调
            //显示统计时间
            tv_clock_date.text = format.format(date)
            //显示星期信息
            val calendar = Calendar.getInstance()
            // Repeats the weekday calculation from showUI for the picked date, for example turning
            // a Saturday (7) into index 6.
            calendar.time = date
            var week = calendar.get(Calendar.DAY_OF_WEEK) - 1
            if (week < 0) week = 0
            tv_clock_week.text = list[week]
            // Reloads the records for the newly displayed date.
            getClockToday()
        })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setTitleText("选择日期")
                .setDividerColor(ContextCompat.getColor(this@ClockTodayUI, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this@ClockTodayUI, R.color.front_black))
                .setContentTextSize(20).build()
        // The picker shows only the year, month and day columns, as set by the boolean type array.
        pvTime.show()
    }

    /**
     * 显示缺少定位权限对话框
     */
    private fun showMissingPermissionDialog() {
        // Offers either the quit listener or a jump to this app's system settings page.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.help)
        builder.setMessage("考勤打卡需要必要的定位权限。请打开授权。")

        builder.setNegativeButton(R.string.quit, ShowMissingPermissionListener)
        builder.setPositiveButton(R.string.settings,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        startAppSettings()
                    }
                })
        builder.show()
    }

    /**
     * 启动应用的设置
     */
    private fun startAppSettings() {
        // Opens the system details page for this package; the result comes back to
        // onActivityResult under permissionRequestCode.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + packageName)
        startActivityForResult(intent, permissionRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return from settings the fine-location permission is checked again, since the user
        // may or may not have granted it.
        if (requestCode == permissionRequestCode) {
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { // 没有获取到授权
                Toast.makeText(this, "没有获取到定位授权", Toast.LENGTH_SHORT).show()
            } else {
                // Restarts location so a fresh fix is requested now that the permission is
                // granted.
                mLocationClient!!.stopLocation()
                mLocationClient!!.startLocation()
            }
        } else if (requestCode == 1) {
            // A successful result for request code 1 reloads the current day's list.
            if (resultCode == Activity.RESULT_OK) getClockToday()
        } else if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Only the photo picker's OK result with data is handled; the selected paths are read
            // from the SELECTED_PHOTOS extra.
            val selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS")
            // Compression and upload run on a new thread, which is given this activity and the
            // selected paths.
            Thread(PhotoCompressAndUploadTask(this, selectedPhotos)).start()
        }
    }

    /**
     * 上传图片
     * @param imagePath 图片路径
     */
    fun uploadFile(imagePath: String) {
        //显示上传中样子
        val sp = BaseSharedPreferences.getSharedPreferences(this)
        // A missing file shows a notice and returns before any dialog or network call.
        val uploadFile = File(imagePath)
        if (!uploadFile.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show()
            return
        }
        dialog.show()
        dialog.setCanceledOnTouchOutside(false) //点击外侧不关闭

        val fileList = HashMap<String, File>()
        fileList["uploadedfile_1"] = uploadFile

        // Teacher users upload to the teacher file URL; every other user type, including an unset
        // one, goes to the parent URL.
        val uploadUrl = if (sp.getString("_User_Type", "") == "teacher") BaseApplication.Teacher_File_Url else BaseApplication.Parent_File_Url
        NetUtils.uploadFile(this, uploadUrl, fileList, object : NetUtils.NetCallBackListener<Any?> {
            override fun onSuccess(mResult: String) {
                try {
                    // Only the first element of the returned data array is used, and an empty
                    // array leaves the photo slot unchanged.
                    val jsonArray = JSONObject(mResult).getJSONArray("data")
                    if (jsonArray.length() != 0) {
                        val photo = PhotoModel(imagePath, "", jsonArray.getString(0))
                        // Replaces the slot seeded by dialogPatchRemark, so submission reads the
                        // uploaded server path from index 0.
                        photoList[0] = photo
                        rcyc_clock_patch_remark_photo!!.adapter!!.notifyDataSetChanged()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(x.app(), "上传失败", Toast.LENGTH_SHORT).show()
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

    override fun onDestroy() {
        super.onDestroy()
        // Releases the AMap client that initLocation created.
        mLocationClient!!.onDestroy()
    }

    companion object {
        /**
         * Starts this screen for a result using the caller's request code.
         */
        fun goUI(baseActivity: Activity, requestCode: Int) = baseActivity.startActivityForResult(Intent(baseActivity, ClockTodayUI::class.java), requestCode)
    }

    /**
     * Backing list for mBaseAdapter, filled only by getClockToday.
     */
    val mList = ArrayList<JSONObject>()

    /**
     * Null until dialogPatchRemark runs for the first time.
     */
    var rcyc_clock_patch_remark_photo: RecyclerView? = null

    /**
     * Photos for the remark dialog currently open; dismissing that dialog clears this list.
     */
    val photoList = ArrayList<PhotoModel>()
}
