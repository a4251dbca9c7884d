/*
 * Shows a class's photo albums in a two-column grid and lets the user open, create or upload to an
 * album. On create, showUI builds the adapter over mList and then getPhotoList fills that list
 * from the server. The server URL and service depend on the user type stored in shared
 * preferences. The raw JSON of the album items is kept in mPhotoTitleArray and passed to the child
 * screens. Each of request codes 0, 1 and 2 triggers a reload when a child screen returns.
 */
package com.renrinex.parent.czone.photo

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.facebook.drawee.view.SimpleDraweeView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(R.layout.ui_base_list)
class CzonePhotoMainUI : BaseActivity() {
    /**
     * Built in showUI, so it is null until showUI runs; the fetch callback dereferences it with
     * !!.
     */
    var mBaseAdapter: BaseAdapter<CzonePhotoInfo>? = null
    /**
     * Backing list shared with the adapter and changed in place, so notifying the adapter is
     * enough to show new data.
     */
    val mList: ArrayList<CzonePhotoInfo> = ArrayList()
    /**
     * JSON text of the last fetched items array, or null before the first successful fetch.
     */
    var mPhotoTitleArray: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI must come first because getPhotoList's callback relies on mBaseAdapter being set.
        showUI()
        getPhotoList()
    }

    private fun getPhotoList() {
        val mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
        val mUrl: String
        val mMap = HashMap<String, String>()
        // Only the exact value "teacher" selects the teacher endpoint; a missing or empty user
        // type falls to the parent branch.
        if (mSharedPreferences.getString("_User_Type", "") == "teacher") {
            mUrl = BaseApplication.Teacher_App_Url
            mMap["service"] = "Teacher_ClassQzone.GetAlbumList"
        } else {
            mUrl = BaseApplication.Parent_App_Url
            mMap["service"] = "Information_ClassQzone.GetAlbumList"
            // Only the parent request sends the student id, defaulting to an empty string.
            mMap["student_number"] = mSharedPreferences.getString("_Student_Id", "")
        }
        // The class id comes from the "ClassesId" extra that goUI puts on the intent.
        mMap["org_id"] = intent.getStringExtra("ClassesId")
        NetUtils.post(this, mUrl, mMap, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // Clearing first keeps repeated reloads from duplicating albums.
                mList.clear()
                val mObject = JSONObject(mResult)
                val mInfoObject = mObject.getJSONObject("info")
                val mArray = mInfoObject.getJSONArray("items")
                mPhotoTitleArray = mArray.toString()
                // Teachers get a leading empty entry that opens album creation
                if (mSharedPreferences.getString("_User_Type", "") == "teacher") {
                    val mInfo = CzonePhotoInfo("", "", "", "")
                    mList.add(mInfo)
                }
                // For an empty items array the range 0..-1 is empty, so a teacher sees only the
                // placeholder and a parent sees nothing.
                for (i in 0..mArray.length() - 1) {
                    val mItemObject = mArray.getJSONObject(i)
                    val photoId = mItemObject.getString("id")
                    val photoTitle = mItemObject.getString("album_name")
                    // The count is kept as a string and gets the "张" suffix only at display time.
                    val photoSize = mItemObject.getString("num")
                    val photoCover = mItemObject.getString("cover")
                    val mInfo = CzonePhotoInfo(photoId, photoTitle, photoSize, photoCover)
                    mList.add(mInfo)
                }
                findViewById<RecyclerView>(R.id.ryr_base).adapter.notifyDataSetChanged()
                mBaseAdapter!!.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // The callback does nothing on finish.
            override fun onFinish() {
            }
        })
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "相册"
        findViewById<AppCompatImageView>(R.id.img_bar_right).setImageResource(R.mipmap.icon_bar_add)
        var mHeaderView = SinaRefreshView(this)
        mHeaderView.setArrowResource(R.mipmap.arrow)
        // The ARGB literal is a Long, so toInt is needed to turn it into a color int.
        mHeaderView.setTextColor(0xFF745D5C.toInt())
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setHeaderView(mHeaderView)
        var mFooterView = LoadingView(this)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setBottomView(mFooterView)
        findViewById<RecyclerView>(R.id.ryr_base).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(SpacesItemDecoration(20, 20, ContextCompat.getColor(this, android.R.color.transparent)))
        // An empty photoId marks the placeholder entry, and the same test picks both the layout
        // and the click target.
        mBaseAdapter = BaseAdapter(R.layout.item_photo_main, mList) { mHolder, mData, mPosition ->
            if (mData.photoId == "") {
                mHolder.findViewById<AppCompatTextView>(R.id.tv_photo_title).text = ""
                mHolder.findViewById<AppCompatTextView>(R.id.tv_photo_size).text = ""
                mHolder.findViewById<SimpleDraweeView>(R.id.img_photo).setImageURI("res://com.renrinex.parent/" + R.mipmap.icon_photo_create)
            } else {
                mHolder.findViewById<AppCompatTextView>(R.id.tv_photo_title).text = mData.photoTitle
                mHolder.findViewById<AppCompatTextView>(R.id.tv_photo_size).text = mData.photoSize + "张"
                mHolder.findViewById<SimpleDraweeView>(R.id.img_photo).setImageURI(mData.photoCover)
            }
            mHolder.setOnClickListener {
                if (mData.photoId == "") {
                    var mClassesId = intent.getStringExtra("ClassesId")
                    // The trailing 0 is one of the request codes onActivityResult reloads on.
                    CzonePhotoCreateUI.goUI(this, mClassesId, "", 0)
                } else {
                    var mClassesId = intent.getStringExtra("ClassesId")
                    // Code 2 brings a reload after the album screen closes.
                    CzonePhotoByIdUI.goUI(this, mClassesId, mData.photoId, mData.photoTitle, mData.photoCover, mData.photoSize, mPhotoTitleArray, 2)
                }
            }
        }
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter
        // Pull refresh and load-more are both off, so the list refreshes only through
        // onActivityResult.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableRefresh(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
    }

    @Event(value = [R.id.img_bar_left], type = View.OnClickListener::class)
    private fun onClickBack(v: View) {
        onBackPressed()
    }

    @Event(value = [R.id.img_bar_right], type = View.OnClickListener::class)
    private fun onClickAdd(v: View) {
        var mClassesId = intent.getStringExtra("ClassesId")
        // Upload is started with code 1 and gets the album JSON, which may still be null if no
        // fetch has succeeded yet.
        CzonePhotoUploadUI.goUI(this, mClassesId, "", "", mPhotoTitleArray, 1)
    }

    companion object {
        /**
         * Static entry point that puts the class id under the key that getPhotoList and the click
         * handlers read.
         */
        fun goUI(mBaseActivity: BaseActivity, classesId: String) {
            val mIntent = Intent(mBaseActivity, CzonePhotoMainUI::class.java)
            mIntent.putExtra("ClassesId", classesId)
            mBaseActivity.startActivity(mIntent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each of codes 0, 1 and 2 refetches whatever the resultCode, so a cancelled child screen
        // also triggers a reload; any other code is ignored.
        when (requestCode) {
            0 -> {
                getPhotoList()
            }
            1 -> {
                getPhotoList()
            }
            2 -> {
                getPhotoList()
            }
        }
    }
}
