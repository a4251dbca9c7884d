/*
 * Runnable that rotates the first selected photo, scales it with a 500 argument, saves it as a PNG
 * under the app's external DCIM directory named by the current time in milliseconds, then posts
 * the saved path to ui.uploadFile on the UI thread.
 */
package com.renrinex.parent.clock

import android.graphics.Bitmap
import android.os.Environment
import com.renrinex.parent.utils.BitmapUtils
import java.io.File

internal class PhotoCompressAndUploadTask(private val ui: ClockTodayUI, private val photos: ArrayList<String>) : Runnable {
    override fun run() {
        val bitmap: Bitmap = BitmapUtils.rotateBitmap(photos[0])
        val smallBitmap: Bitmap = BitmapUtils.zoomBitmap(bitmap, 500)
        // The source bitmap is freed as soon as the scaled copy exists.
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        val saveName: String = ui.getExternalFilesDir(Environment.DIRECTORY_DCIM).toString() + File.separator + System.currentTimeMillis() + ".png"
        BitmapUtils.saveBitmap(smallBitmap, saveName, 90)
        if (!smallBitmap.isRecycled) {
            smallBitmap.recycle()
        }
        // Upload starts only after the file is fully written.
        ui.runOnUiThread(object : Runnable{
            override fun run() {
                ui.uploadFile(saveName)
            }
        })
    }
}
