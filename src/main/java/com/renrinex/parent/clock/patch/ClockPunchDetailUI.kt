package com.renrinex.parent.clock.patch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.facebook.drawee.view.SimpleDraweeView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.clock.model.PhotoModel
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.network.NetUtils

import kotlinx.android.synthetic.main.ui_clock_punch_detail.*

import me.iwf.photopicker.PhotoPreview

import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * The layout comes from the xUtils ContentView annotation rather than a setContentView call, and
 * the synthetic view references used below resolve against that layout.
 */
@ContentView(R.layout.ui_clock_punch_detail)
class ClockPunchDetailUI : BaseActivity() {

    private var photoAdapter: BaseAdapter<PhotoModel>? = null
    private var photoItemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * This list backs both the grid adapter and the preview click handler. It is cleared and
     * refilled on each successful load, so the adapter has to be notified after every change.
     */
    internal val photoList = arrayListOf<PhotoModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI has to run first because it installs the refresh listener. startRefresh then
        // sends the first fetch through that same listener, exactly as a manual pull-down would.
        showUI()
        refresh.startRefresh()
    }

    @Event(value = [R.id.rl_bar_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        this@ClockPunchDetailUI.onBackPressed()
    }

    private fun showUI() {
        tv_bar_title.text = "打卡"

        //刷新初始化
        val headerView = SinaRefreshView(this)
        headerView.setArrowResource(R.mipmap.arrow)
        headerView.setTextColor(-0x8ba2a4)
        refresh.setHeaderView(headerView)
        val bottomView = LoadingView(this)
        refresh.setBottomView(bottomView)
        // Load-more is switched off, so only pull-to-refresh fires. The onLoadMore branch below
        // repeats the same single-record fetch rather than loading another page.
        refresh.setEnableLoadmore(false)
        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getClockPatchInfo()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                getClockPatchInfo()
            }
        })

        //照片
        rv_clock_punch_photo.removeItemDecoration(photoItemDecoration)
        // Photos are laid out four to a row.
        rv_clock_punch_photo.layoutManager = GridLayoutManager(this, 4)
        photoAdapter = BaseAdapter(R.layout.item_photo_czone, photoList) { view, item, position ->
            (view.findViewById(R.id.img_photo_add) as SimpleDraweeView).setImageURI(item.imageUrl)
            (view.findViewById(R.id.img_photo_add) as SimpleDraweeView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    val simplePhotoList = arrayListOf<String>()
                    // The URL list is rebuilt from photoList at click time, so the preview always
                    // matches the current data. The !! throws if any entry has a null imageUrl.
                    for (i in 0..(photoList.size - 1)) {
                        simplePhotoList.add(photoList[i].imageUrl!!)
                    }
                    // The bound item's position picks which photo opens first. Hiding the delete
                    // button keeps the preview view-only.
                    PhotoPreview.builder()
                            .setPhotos(simplePhotoList)
                            .setCurrentItem(position)
                            .setShowDeleteButton(false)
                            .start(this@ClockPunchDetailUI)
                }
            })
        }
        rv_clock_punch_photo.adapter = photoAdapter
        /**
         * disable nested scrolling for the recycler view
         */
        rv_clock_punch_photo.isNestedScrollingEnabled = false
    }

    /**
     * Fetches one duty record, identified by the "Id" extra that goUI passes in. It fills the
     * avatar, name, state, time, address, remark and photo views from the response's "info"
     * object.
     */
    private fun getClockPatchInfo() {
        val postInfoMap = HashMap<String, String>()
        postInfoMap.put("service", "Teacher_Attend.GetDuty")
        postInfoMap.put("duty_id", intent.getStringExtra("Id"))
        NetUtils.post(this, BaseApplication.Teacher_App_Url, postInfoMap, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // getJSONObject, getString and getInt throw JSONException when a key is missing or
                // has the wrong type, so every field read below must be present in the response.
                val data = JSONObject(mResult).getJSONObject("info")

                img_teacher_logo.setImageURI(data.getString("create_user_avatar"))
                tv_teacher_name.text = data.getString("create_user_name")
                tv_teacher_allow_str.text = data.getString("state_text")
                // colour of the state text depends on the state code
                when (data.getInt("state")) {
                    1 ->
                        tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockPunchDetailUI, R.color.front_green))
                    6 ->
                        tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockPunchDetailUI, R.color.front_orange))
                    7 ->
                        tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockPunchDetailUI, R.color.front_red))
                    8 ->
                        tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockPunchDetailUI, R.color.front_green))
                    2 ->
                        tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockPunchDetailUI, R.color.front_orange))
                    3 ->
                        tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockPunchDetailUI, R.color.front_orange))
                }
                // config_time is appended to a label chosen by duty_type. Values other than 1 and
                // 2 leave tv_clock_punch_no showing its previous text.
                when (data.getInt("duty_type")) {
                    1 -> //上班打卡
                        tv_clock_punch_no.text = "上班时间" + data.getString("config_time")
                    2 -> //下班打卡
                        tv_clock_punch_no.text = "下班时间" + data.getString("config_time")
                }
                tv_clock_punch_time.text = data.getString("register_date")
                tv_clock_punch_address.text = data.getString("address")
                tv_clock_punch_remark.text = data.getString("remark")

                // An empty image_show hides the grid. Otherwise the list is replaced by exactly
                // one PhotoModel built from that string, so the grid shows a single photo.
                if (data.getString("image_show").length > 0) {
                    rv_clock_punch_photo.visibility = View.VISIBLE
                    photoList.clear()
                    photoList!!.add(PhotoModel("", data.getString("image_show"), ""))
                    // notifyDataSetChanged is needed because photoList was changed directly,
                    // without going through the adapter.
                    rv_clock_punch_photo.adapter!!.notifyDataSetChanged()
                } else {
                    rv_clock_punch_photo.visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Both the header and footer indicators are closed, whichever one started the request.
            override fun onFinish() {
                refresh.finishRefreshing()
                refresh.finishLoadmore()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with RESULT_OK is handled. In that case the screen reports RESULT_OK
        // to its own caller and closes, passing the success up one level. Other results are
        // ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            this@ClockPunchDetailUI.setResult(RESULT_OK)
            finish()
        }
    }

    companion object {
        /**
         * Starts this screen for a result, with the "Id" extra read by getClockPatchInfo and a
         * "Type" extra. The caller's requestCode is what identifies the RESULT_OK this screen may
         * later return.
         */
        fun goUI(baseActivity: Activity, id: String, type: Int, requestCode: Int) {
            baseActivity.startActivityForResult(Intent(baseActivity, ClockPunchDetailUI::class.java).putExtra("Id", id).putExtra("Type", type), requestCode)
        }
    }

}
