/*
 * Binds one photo slot of the remark dialog: an empty model shows the add icon, a filled one shows
 * its local file or URL, and the remove and tap actions are wired. Removing always resets slot 0
 * of ui.photoList to an empty model, whatever the bound position, then refreshes the whole
 * adapter. Tapping a filled slot previews the filled entries of ui.photoList; tapping an empty
 * slot starts the single-photo picker, whose result goes back to ui.
 */
package com.renrinex.parent.clock

import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.support.v7.widget.AppCompatImageView
import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.renrinex.parent.R
import com.renrinex.parent.clock.model.PhotoModel
import java.io.File
import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPreview

internal class DialogPatchRemarkPhotoBinder(private val ui: ClockTodayUI, private val update: Boolean) : Function3<View, PhotoModel, Int, Unit> {
    override fun invoke(view: View, item: PhotoModel, position: Int) {
        // A slot is empty only when all three strings are empty; a model with only imagePost set
        // counts as filled, though no image is loaded from it here.
        if (item.imagePath == "" && item.imageUrl == "" && item.imagePost == "") {
            view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(Uri.parse("res://com.renrinex.parent/" + R.mipmap.ic_add))
            view.findViewById<AppCompatImageView>(R.id.img_photo_cut).visibility = View.GONE
        } else {
            // When update is false a filled photo shows no remove button.
            view.findViewById<AppCompatImageView>(R.id.img_photo_cut).visibility = if (update) View.VISIBLE else View.GONE
        }
        if (item.imagePath != "") {
            val file = File(item.imagePath!!)
            // From Android N on the file is exposed through the app's FileProvider authority;
            // older versions use a plain file URI.
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(view.context, "com.renrinex.parent.fileprovider", file)
            } else {
                Uri.fromFile(file)
            }
            view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(uri)
        }
        // When both path and URL are set, the URL is applied last and is the one shown.
        if (item.imageUrl != "") {
            view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(item.imageUrl)
        }
        view.findViewById<AppCompatImageView>(R.id.img_photo_cut).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Slot 0 is cleared regardless of position, and the refresh rebinds it to the add
                // icon.
                ui.photoList[0] = PhotoModel("", "", "")
                ui.rcyc_clock_patch_remark_photo!!.adapter.notifyDataSetChanged()
            }
        })
        view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An existing photo is previewed; an empty slot opens the picker
                if (item.imagePath != "" || item.imageUrl != "") {
                    val list = ArrayList<String?>()
                    // Takes each entry's local path, else its URL, skipping entries with neither;
                    // preview opens at index 0 of this list, not at the tapped photo.
                    for (i in 0..ui.photoList.size-1) {
                        if (ui.photoList[i].imagePath != "") {
                            list.add(ui.photoList[i].imagePath)
                        } else if (ui.photoList[i].imageUrl != "") {
                            list.add(ui.photoList[i].imageUrl)
                        }
                    }
                    PhotoPreview.builder().setPhotos(list).setCurrentItem(0).setShowDeleteButton(false).start(ui)
                } else {
                    // At most one photo; the result returns to ui with PhotoPicker.REQUEST_CODE.
                    PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setPreviewEnabled(true).start(ui, PhotoPicker.REQUEST_CODE)
                }
            }
        })
    }
}
