/*
 * Runs an attendance punch screen on a map. goUI passes in the target point, allowed radius, punch
 * identifiers and status text as intent extras. The map's location layer reports each fix to
 * onMyLocationChange. rangePunch then measures the straight-line distance to the target, updates
 * the in/out-of-range labels and starts an async reverse geocode that fills locationAddress. An
 * optional remark photo is picked, shrunk and saved on a worker thread, then uploaded, and the
 * returned URL is kept for the punch request. A successful punch shows the server's info text, and
 * closing that dialog returns RESULT_OK to the caller.
 */
package com.renrinex.parent.clock

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CircleOptions
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.facebook.drawee.view.SimpleDraweeView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.BitmapUtils
import com.renrinex.parent.utils.DialogUtil

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPreview

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * 打卡地图详情界面
 */
@ContentView(R.layout.ui_clock_punch_map)
class ClockPunchMapUI : BaseActivity(), AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Obtained once in showUI, which onCreate calls. The later !! uses rely on that happening
     * before any location callback.
     */
    private var aMap: AMap? = null
    private var myLocationStyle: MyLocationStyle? = null

    /**
     * All three values stay at zero until the first location fix arrives. Both range checks treat
     * a distance of exactly 0 as out of range, so no punch is sent before a fix.
     */
    private var locationLatitude = 0.0 // 当前位置纬度
    private var locationLongitude = 0.0 // 当前位置经度
    private var locationRange = 0f // 当前位置与打卡点的距离

    /**
     * Stays empty until a reverse geocode succeeds, so a punch sent earlier carries an empty
     * address.
     */
    private var locationAddress = "" // 当前位置详情
    private var geocoderSearch: GeocodeSearch? = null

    /**
     * Set together with photoUrl only after a successful upload, and cleared together in
     * onClickCut. Tapping the photo area checks these two fields to decide between picking and
     * previewing.
     */
    private var photoPath: String = "" // 打卡备注照片路径
    private var photoUrl: String = "" // 打卡备注照片网络路径

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MapView needs its own onCreate with the saved state before its map is used. The other
        // lifecycle calls are forwarded further down.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        showUI()
    }

    @Event(value = [R.id.bar_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    @Event(value = [R.id.lin_clock_photo], type = View.OnClickListener::class)
    private fun onClickPhoto(view:View) {
        // With no photo this opens a single-photo picker, and its result comes back in
        // onActivityResult. Once a local path exists, the tap previews that file instead.
        if (photoPath == "" && photoUrl == "") {
            PhotoPicker
                    .builder()
                    .setPhotoCount(1)
                    .setShowCamera(true)
                    .setPreviewEnabled(true)
                    .start(this@ClockPunchMapUI, PhotoPicker.REQUEST_CODE)
        } else if (photoPath != "") {
            // The preview shows only the local file. Its delete button is hidden because removal
            // goes through img_photo_cut.
            val photoArray = ArrayList<String>()
            photoArray.add(photoPath)
            PhotoPreview.builder()
                    .setPhotos(photoArray)
                    .setCurrentItem(0)
                    .setShowDeleteButton(false)
                    .start(this)
        }
    }

    @Event(value = [R.id.img_photo_cut], type = View.OnClickListener::class)
    private fun onClickCut(view:View) {
        // Clearing both fields makes the next tap open the picker again. The next punch then sends
        // an empty image value.
        photoPath = ""
        photoUrl = ""

        val mPhotoCut = findViewById<AppCompatImageView>(R.id.img_photo_cut)
        mPhotoCut.visibility = View.GONE

        // Builds a resource URI so the drawee view shows the default add icon again.
        val defaultURI = Uri.parse("res://com.renrinex.parent/" + R.mipmap.ic_add)
        findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(defaultURI)
    }

    @Event(value = [R.id.tv_clock_click_punch], type = View.OnClickListener::class)
    private fun onClickPunch(view:View) {
        // Compares the Float distance with the Double radius from the intent. For example, with a
        // radius of 300, a distance of 250.5 punches, while 0 (no fix yet) or 310 shows the toast.
        // If the extra is missing the radius is 0.0, so every distance fails.
        if (locationRange > intent.getDoubleExtra("PunchRange", 0.0)
                || locationRange == 0f) {
            Toast.makeText(this, "不在打卡范围内", Toast.LENGTH_SHORT).show()
        } else {
            punchClock()
        }
    }

    /**
     * ==============================================================================================
     * 界面控件展示
     * ==============================================================================================
     * */
    private fun showUI() {
        val mTitle = findViewById<AppCompatTextView>(R.id.tv_bar_title)
        mTitle.text = "考勤打卡"

        val mStatue = findViewById<TextView>(R.id.tv_clock_map_statue)
        // The status text comes straight from goUI's punchText.
        mStatue.text = intent.getStringExtra("PunchText")

        // State 0 gives a blue background and 1 gives orange. Any other value, including the -1
        // default, keeps the layout's background.
        when (intent.getIntExtra("PunchState", -1)) {
            0 -> findViewById<TextView>(R.id.tv_clock_map_statue).setBackgroundResource(R.drawable.corner_blue_big)
            1 -> findViewById<TextView>(R.id.tv_clock_map_statue).setBackgroundResource(R.drawable.corner_orange_big)
        }

        // Must be created before the location listener is attached, because rangePunch
        // dereferences it with !!.
        geocoderSearch = GeocodeSearch(this)
        geocoderSearch!!.setOnGeocodeSearchListener(this)

        // The guard ensures the zoom and setUpMap run only once per map instance.
        if (aMap == null) {
            aMap = findViewById<MapView>(R.id.mapView).map
            // Fixed zoom level applied before the target and location layer are drawn.
            val zoomLevel = 18f
            aMap!!.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel))
            setUpMap()
        }
        // 监听当前位置
        aMap!!.setOnMyLocationChangeListener(this)
    }

    /**
     * 配置地图
     */
    private fun setUpMap() {
        // The target point comes from the extras and defaults to 0,0 when they are missing.
        val mSchoolLocation = LatLng(intent.getDoubleExtra("PunchLatitude", 0.0),
                intent.getDoubleExtra("PunchLongitude", 0.0))
        val mSchoolCircle = CircleOptions()
        //设置圆心位置
        mSchoolCircle.center(mSchoolLocation)
        // 设置圆形的半径
        mSchoolCircle.radius(intent.getDoubleExtra("PunchRange", 0.0))
        // 设置圆形的边框颜色
        mSchoolCircle.strokeColor(ContextCompat.getColor(this, R.color.front_blue))
        // 设置圆形的填充颜色
        mSchoolCircle.fillColor(ContextCompat.getColor(this, R.color.front_blue_transparent))
        // 设置圆形边框的粗细
        mSchoolCircle.strokeWidth(4f)
        // The circle uses the same PunchRange value as the range checks, so the drawn area matches
        // the in-range rule.
        aMap!!.addCircle(mSchoolCircle)

        // 设置中心点
        aMap!!.addMarker(MarkerOptions()
                .position(mSchoolLocation)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_clock_lbs_school)))

        // 设置定位蓝点的Style
        myLocationStyle = MyLocationStyle()
        // 设置定位图标
        myLocationStyle!!.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_clock_lbs_wo))
        // Both colors are transparent, so the accuracy ring around the user's icon is not drawn.
        myLocationStyle!!.strokeColor(ContextCompat.getColor(this, R.color.transparent))// 设置圆形的边框颜色
        myLocationStyle!!.radiusFillColor(ContextCompat.getColor(this, R.color.transparent))// 设置圆形的填充颜色
        // Interval of 10000 ms between continuous location updates. Each update reaches
        // onMyLocationChange.
        myLocationStyle!!.interval(10000)
        aMap!!.setMyLocationStyle(myLocationStyle)
        // 设置默认定位按钮是否显示
        val mGaoDeSettings = aMap!!.uiSettings
        // Shows the map's own locate button next to the location layer.
        mGaoDeSettings.isMyLocationButtonEnabled = true
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap!!.isMyLocationEnabled = true
        // The type is changed after the layer is enabled, so the style is set on the map again to
        // apply it.
        myLocationStyle!!.myLocationType(6)
        aMap!!.setMyLocationStyle(myLocationStyle)
    }

    /*
    * 在地图Activity中重写onResume,onPause和onSaveInstanceState生命周期，并执行相应的地图生命周期管理方法
    * */
    override fun onResume() {
        // MapView needs each host lifecycle event forwarded in step with the activity, here and in
        // the three overrides below.
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
    }

    /**
     * 地图定位回调
     */
    override fun onMyLocationChange(location: Location?) {
        // A null location only logs a failure. The previous coordinates, range and labels stay as
        // they were.
        if (location != null) {
            locationLatitude = location.latitude
            locationLongitude = location.longitude
            // Every fix recomputes the range and sends a new reverse geocode request.
            rangePunch()
            Log.e("amap", "onMyLocationChange 定位成功， lat: " + location.latitude + " lon: " + location.longitude)
            val bundle = location.extras
            if (bundle != null) {
                // The extras' error code, info and location type are only logged and never affect
                // the range.
                val errorCode = bundle.getInt("errorCode")
                val errorInfo = bundle.getString("errorInfo")
                // 定位类型
                val locationType = bundle.getInt("locationType")
                Log.e("amap", "定位信息， code: $errorCode errorInfo: $errorInfo locationType: $locationType")
            } else {
                Log.e("amap", "定位信息， bundle is null ")

            }

        } else {
            Log.e("amap", "定位失败")
        }
    }

    /**
     * ==============================================================================================
     * 打卡
     * ==============================================================================================
     * */
    private fun punchClock () {
        // The progress dialog comes from BaseActivity and cannot be cancelled by touching outside
        // it. onFinish closes it.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val params = HashMap<String, String>()
        params.put("service", "Teacher_Attend.AttendRegister")
        // PunchNo and PunchTime are the times and registerTimeDate values given to goUI.
        params.put("times", intent.getStringExtra("PunchNo"))
        params.put("register_time_date", intent.getStringExtra("PunchTime"))
        params.put("address", locationAddress)
        params.put("longitude", locationLongitude.toString())
        params.put("latitude", locationLatitude.toString())
        // Sent as the Float's text form, for example "250.5".
        params.put("range", locationRange.toString())
        val mEditClockMapRemark = findViewById<EditText>(R.id.edit_clock_map_remark)
        params.put("remark", mEditClockMapRemark.text.toString())
        // Holds the uploaded photo URL, or an empty string when no photo is attached.
        params.put("image", photoUrl)

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // The server's info string becomes the text of the success dialog.
                val jsonObject = JSONObject(mResult)
                val info = jsonObject.getString("info")
                dialogPatchSuccess(info)
            }

            override fun onError(mErrorStr: String) {
                // Uses the application context for the toast.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Closes the progress dialog shown at the start of punchClock.
            override fun onFinish() {
                dialog.dismiss()
            }

        })
    }

    /**
     * 补卡成功
     */
    private fun dialogPatchSuccess(time: String) {
        // This local dialog shadows the inherited progress dialog inside this method.
        val mContent = LayoutInflater.from(this).inflate(R.layout.dialog_clock_patch_success, null)
        val dialog = DialogUtil.getCenterDialog(this, mContent)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        // Any dismissal, including through the OK button, reports RESULT_OK to the activity that
        // called goUI and closes this screen.
        dialog.setOnDismissListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

        val mTime = mContent.findViewById<AppCompatTextView>(R.id.tv_clock_patch_success_time)
        val mOK = mContent.findViewById<AppCompatTextView>(R.id.tv_clock_patch_success_ok)

        mTime.text = time

        mOK.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * 判断打卡范围
     */
    private fun rangePunch() {
        // 位置1到位置2的距离
        locationRange = AMapUtils.calculateLineDistance(
                LatLng(locationLatitude, locationLongitude),
                LatLng(intent.getDoubleExtra("PunchLatitude", 0.0), intent.getDoubleExtra("PunchLongitude", 0.0)))

        // Same rule as onClickPunch, used here only to set the label and to color the button gray
        // or blue.
        if (locationRange > intent.getDoubleExtra("PunchRange", 0.0)
                || locationRange == 0f) {
            findViewById<TextView>(R.id.tv_clock_map_range).text = "不在范围内"
            findViewById<LinearLayout>(R.id.lin_clock_click_punch).setBackgroundResource(R.drawable.corner_gray)
        } else {
            findViewById<TextView>(R.id.tv_clock_map_range).text = "在范围内"
            findViewById<LinearLayout>(R.id.lin_clock_click_punch).setBackgroundResource(R.drawable.corner_blue_big)
        }
        //地理编码查询
        //latLonPoint - 地理坐标点
        //radius - 范围
        //latLonType - 坐标类型
        val mLatLonPoint = LatLonPoint(locationLatitude, locationLongitude)
        // Searches within 200 around the current point using AMAP coordinates. The answer arrives
        // asynchronously in onRegeocodeSearched.
        val mQuery = RegeocodeQuery(mLatLonPoint, 200f, GeocodeSearch.AMAP)
        geocoderSearch!!.getFromLocationAsyn(mQuery)
    }

    /*
     *  根据一个角度的经纬度点寻找地址的描述
    */
    override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
        // 1000 表示查询成功
        if (rCode == 1000) {
            // Only result code 1000 with a non-null formatted address updates the label. Any other
            // result keeps the previous address.
            if (regeocodeResult != null && regeocodeResult.regeocodeAddress != null
                    && regeocodeResult.regeocodeAddress.formatAddress != null) {
                findViewById<TextView>(R.id.tv_clock_map_location_address).text = regeocodeResult.regeocodeAddress.formatAddress
                // The value is read back from the label so the address sent in punchClock matches
                // what is shown.
                locationAddress = findViewById<TextView>(R.id.tv_clock_map_location_address).text.toString()
            }
        }
    }

    /*
    * 根据地址描述寻找经纬度
     */
    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {
    }

    companion object {
        /**
         * This is where all the extras this screen reads are set. Starting for a result lets the
         * caller's onActivityResult see RESULT_OK after a successful punch.
         */
        fun goUI (baseActivity: Activity, punchLatitude: Double, punchLongitude: Double, punchRange: Double,
                  times: String, registerTimeDate: String, punchText: String, punchState: Int, requestCode: Int) {
            val intent = Intent(baseActivity, ClockPunchMapUI::class.java)

            intent.putExtra("PunchLatitude", punchLatitude)
            intent.putExtra("PunchLongitude", punchLongitude)
            intent.putExtra("PunchRange", punchRange)

            intent.putExtra("PunchNo", times)
            intent.putExtra("PunchTime", registerTimeDate)

            intent.putExtra("PunchText", punchText)
            intent.putExtra("PunchState", punchState)

            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * ==============================================================================================
     * 打卡备注新建
     * ==============================================================================================
     * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only photo-picker results are handled here. Preview results fall through to the base
        // class.
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)
            // Decoding, scaling and saving run off the main thread. The upload is posted back to
            // the UI thread because it shows a dialog and toasts.
            Thread(Runnable {
                // Only the first photo is used, since the picker was limited to one.
                val bitmap = BitmapUtils.rotateBitmap(photos[0])
                // The scaled copy is made before the original bitmap is recycled below.
                val smallBitmap = BitmapUtils.zoomBitmap(bitmap, 500)

                if (!bitmap!!.isRecycled) {
                    bitmap.recycle()
                }

                // The file name comes from the current time in milliseconds, so each pick writes a
                // new PNG in the app's external DCIM directory.
                val imagePath = getExternalFilesDir(Environment.DIRECTORY_DCIM).toString() +
                        File.separator + System.currentTimeMillis() + ".png"
                // Saves the scaled bitmap with a quality value of 90.
                BitmapUtils.saveBitmap(smallBitmap, imagePath, 90)

                if (!smallBitmap.isRecycled) {
                    smallBitmap.recycle()
                }

                runOnUiThread { uploadFile(imagePath) }
            }).start()
        }
    }

    internal fun uploadFile(imagePath: String) {
        val mContext = this@ClockPunchMapUI
        val mySharedPreferences = BaseSharedPreferences.getSharedPreferences(mContext)
        val mFile = File(imagePath)
        // Stops before showing the dialog if the saved file is not on disk.
        if (!mFile.exists()) {
            Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show()
            return
        }

        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val params = HashMap<String, File>()
        params.put("uploadedfile_1", mFile)
        // A stored user type of "teacher" selects the teacher upload URL. Any other value, or
        // none, selects the parent URL.
        val url: String = if (mySharedPreferences.getString("_User_Type", "") == "teacher")
            BaseApplication.Teacher_File_Url
        else
            BaseApplication.Parent_File_Url

        NetUtils.uploadFile(this, url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val jsonObject = JSONObject(mResult)
                    val result = jsonObject.getJSONArray("data")
                    // An empty data array leaves the photo state unchanged. Otherwise the first
                    // element is kept as the URL sent with the punch.
                    if (result.length() != 0) {
                        photoPath = imagePath
                        photoUrl = result.getString(0)
                        val mFile = File(photoPath)
                        val mImgUri: Uri
                        // From API 24 the image is shown through a FileProvider content URI with
                        // this authority. Older versions use a plain file URI.
                        if (Build.VERSION.SDK_INT >= 24) {
                            mImgUri = FileProvider.getUriForFile(this@ClockPunchMapUI,
                                    "com.renrinex.parent.fileprovider", mFile)
                        } else {
                            mImgUri = Uri.fromFile(mFile)
                        }
                        findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(mImgUri)
                        val mPhotoCut = findViewById<AppCompatImageView>(R.id.img_photo_cut)
                        mPhotoCut.visibility = View.VISIBLE
                    }
                } catch (e: JSONException) {
                    // A response that is not valid JSON, or has no data array, only shows an
                    // upload-failed toast.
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
}
