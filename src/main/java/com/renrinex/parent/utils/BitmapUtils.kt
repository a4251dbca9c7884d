/*
 * Static helpers that load, reorient, scale, serialize and save Android bitmaps, keeping no shared
 * state. A file can be loaded upright with rotateBitmap. Compressed bytes can be decoded at
 * reduced size with the byte-array zoomBitmap. A bitmap can then be resized to a width, turned
 * into raw pixel bytes, or written to a file as PNG.
 */
package com.renrinex.parent.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

class BitmapUtils {
    companion object {
        fun fileToByte(filePath: String): ByteArray {
            return File(filePath).readBytes()
        }

        fun bitmapToByte(bitmap: Bitmap): ByteArray {
            // The buffer holds exactly byteCount bytes of raw pixels in the bitmap's own config,
            // with no image header; for example, 100x100 ARGB_8888 gives 40000 bytes.
            val buffer = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(buffer)
            return buffer.array()
        }

        fun rotateBitmap(filePath: String): Bitmap {
            var bitmap = BitmapFactory.decodeFile(filePath)
            val orientation =
                ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
            // Only the three plain rotation tags map to an angle, so mirrored orientations and a
            // missing tag (read as 0) leave the bitmap unrotated.
            val rotationAngle = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }

            if (rotationAngle != 0f) {
                val m = Matrix()
                m.postRotate(rotationAngle)
                bitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
            }
            return bitmap
        }

        fun zoomBitmap(bitmap: Bitmap, finalWidth: Int): Bitmap {
            val width = bitmap.width
            val height = bitmap.height
            val matrix = Matrix()
            // One ratio is applied to both axes so the aspect ratio is kept; for example, 800x600
            // with finalWidth 400 gives 0.5 and a 400x300 result.
            val ratio = finalWidth.toFloat() / width.toFloat()
            matrix.postScale(ratio, ratio)
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
        }

        fun zoomBitmap(byteArray: ByteArray, width: Int, height: Int): Bitmap? {
            if (byteArray.isEmpty()) {
                return null
            }
            val options = BitmapFactory.Options()
            // This first pass only fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true
            options.inPreferredConfig = null

            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)

            val srcWidth = options.outWidth.toFloat()
            val srcHeight = options.outHeight.toFloat()
            var scale = 1
            if (srcHeight > height || srcWidth > width) {
                // The scale comes from the shorter side; for example, 4000x3000 into 1000x1000
                // gives round(3000/1000) = 3.
                scale = if (srcWidth > srcHeight) {
                    Math.round(srcHeight / height.toFloat())
                } else {
                    Math.round(srcWidth / width.toFloat())
                }
            }

            options.inJustDecodeBounds = false
            options.inSampleSize = scale
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
        }

        fun saveBitmap(
            bitmap: Bitmap,
            filePath: String,
            quality: Int
        ) {
            val stream = FileOutputStream(
                filePath
            )
            try {
                if (bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream)) {
                    stream.flush()
                    stream.close()
                }
            } finally {
                // The finally block closes the stream even when compress fails or throws.
                stream.close()
            }
        }
    }
}
