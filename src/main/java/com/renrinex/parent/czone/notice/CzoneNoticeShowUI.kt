/*
 * Displays one notice's content, time and optional cover image, all received as intent extras
 * packed by goUI. showUI reads them back in onCreate and fills mPhotoList, which both the grid
 * adapter and its click handler use. Tapping an image opens a full-screen preview with deletion
 * turned off, and onRemove does nothing.
 */
package com.renrinex.parent.czone.notice

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.czone.adapter.CzoneUpdatePhotoAdapter
import com.renrinex.parent.model.PhotoInfo
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.util.ArrayList

import kotlinx.android.synthetic.main.ui_czone_notice_show.*

import me.iwf.photopicker.PhotoPreview

import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event

@ContentView(R.layout.ui_czone_notice_show)
class CzoneNoticeShowUI : BaseActivity() {
    private var mCzoneUpdatePhotoAdapter: CzoneUpdatePhotoAdapter? = null
    /**
     * Holds at most one PhotoInfo, built from the "Photo" extra.
     */
    private val mPhotoList = ArrayList<PhotoInfo>()

    companion object {
        fun goUI(mBaseActivity: BaseActivity, content: String, time: String, photo: String) {
            val intent = Intent(mBaseActivity, CzoneNoticeShowUI::class.java)
            intent.putExtra("Content", content)
            intent.putExtra("Time", time)
            intent.putExtra("Photo", photo)
            mBaseActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
    }

    private fun showUI() {
        tv_bar_title.text = "公告"
        tv_czone_notice_content.text = intent.getStringExtra("Content")
        tv_czone_notice_time.text = intent.getStringExtra("Time")
        // An empty "Photo" extra adds nothing, leaving the grid empty.
        if (intent.getStringExtra("Photo") != "")
            mPhotoList.add(PhotoInfo("", intent.getStringExtra("Photo")))
        // Lays images out four per row.
        val layoutManager = GridLayoutManager(this, 4)
        rcyc_czone_notice_photo.layoutManager = layoutManager

        rcyc_czone_notice_photo.addItemDecoration(SpacesItemDecoration(10, 10, ContextCompat.getColor(this, R.color.bg_white)))
        mCzoneUpdatePhotoAdapter = CzoneUpdatePhotoAdapter(mPhotoList, this@CzoneNoticeShowUI)
        rcyc_czone_notice_photo.adapter = mCzoneUpdatePhotoAdapter
        mCzoneUpdatePhotoAdapter!!.setOnItemClickListener(object : CzoneUpdatePhotoAdapter.OnItemClickListener {
            override fun onClick(mPosition: Int) {
                // Collects the non-empty image URLs from mPhotoList for the preview, which opens
                // at the tapped position.
                val list = arrayListOf<String>()
                for (i in 0 until mPhotoList.size) {
                    if (mPhotoList.get(i).imageUrl != "")
                        list.add(mPhotoList.get(i).imageUrl!!)
                }
                PhotoPreview.builder().setPhotos(list).setCurrentItem(mPosition).setShowDeleteButton(false).start(this@CzoneNoticeShowUI)

            }

            override fun onRemove(mPosition: Int) {

            }
        })
    }

    /**
     * Toolbar back button behaves like the system back key.
     */
    @Event(type = View.OnClickListener::class, value = [R.id.v_tool_bar_back])
    private fun onClickBack(view: View) {
        onBackPressed()
    }
}
