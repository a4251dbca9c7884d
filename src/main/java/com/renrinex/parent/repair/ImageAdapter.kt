/*
 * Shows a list of ImageInfo items as square thumbnails sized so four fit across the screen. Each
 * item shows its remote image when imageUrl is set, an add icon when path is "-1", or otherwise a
 * local file. While isDel is true, every item except the add icon gets a delete button that
 * reports its position and item to mListener, which must be set first.
 */
package com.renrinex.parent.repair

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseHolderView
import com.renrinex.parent.base.BaseListAdapter
import com.renrinex.parent.repair.info.ImageInfo
import com.renrinex.parent.utils.ImgManager
import java.io.File

class ImageAdapter(context: Context, list: List<ImageInfo>) : BaseListAdapter<ImageInfo>(context, list) {


    interface ImageAdapterListener<ImageInfo> {
        fun onDelImage(position: Int, itemData: ImageInfo?)
    }


    /**
     * Read only during binding, so changing it affects rows only once they are rebound.
     */
    var isDel: Boolean = false
    var mListener: ImageAdapterListener<ImageInfo>? = null

    var width: Int = 0

    init {
        // Four thumbnails per row, separated by five small margins
        val w = context.resources.displayMetrics.widthPixels - context.resources.getDimensionPixelOffset(R.dimen.magrin_all_small) * 5
        // For example, a 1080px screen with 8px margins gives (1080 - 40) / 4 = 260px.
        width = (w / 4f).toInt()
    }

    override fun onResultLayoutResId(): Int {
        return R.layout.item_image
    }

    override fun onBindData(holder: BaseHolderView?, position: Int, itemData: ImageInfo?) {
        val imageIv: ImageView = holder!!.getView<ImageView>(R.id.item_imageIv)!!
        imageIv.layoutParams.width = width
        imageIv.layoutParams.height = width
        val info = itemData!!
        // A set imageUrl wins even when path is "-1".
        if(!TextUtils.isEmpty(info.imageUrl)){
            ImgManager.loadImage(context,info.imageUrl,imageIv)
        }else if (info.path.equals("-1")) {
            imageIv.setImageResource(R.mipmap.ic_add)
        } else {
            val file = File(info.path)
            imageIv.setImageURI(Uri.fromFile(file))
        }
        val delIv: ImageView = holder.getView<ImageView>(R.id.item_image_delIv)!!
        if (isDel && info.path!! != "-1") {
            delIv.visibility = View.VISIBLE
            delIv.setOnClickListener { mListener!!.onDelImage(position, info) }
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
            delIv.visibility = View.INVISIBLE
        }
    }


}
