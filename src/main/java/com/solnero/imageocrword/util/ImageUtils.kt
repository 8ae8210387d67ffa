/*
 * Reads a picture's EXIF orientation as degrees, rotates bitmaps by degrees, measures width from
 * the file header alone and loads raw file bytes. The degrees that getExifOrientation returns are
 * in the form that rotateBitmapByDegree takes.
 */
package com.solnero.imageocrword.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File

object ImageUtils {

    /**
     * The rotation in degrees that the picture's EXIF orientation asks for; 0 when it has none.
     */
    fun getExifOrientation(path: String?): Int {
        // Any failure, including a null path hitting the !! or an unreadable file, ends in the
        // catch and gives 0.
        return try {
            when (ExifInterface(path!!).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                // Every other value, including mirrored and transposed orientations, is treated as
                // no rotation.
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }

    fun rotateBitmapByDegree(bitmap: Bitmap?, degree: Int): Bitmap? {
        // Any multiple of 360, including 0 and -360, returns the same bitmap object without making
        // a copy.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        // Makes a new filtered bitmap and leaves the source untouched; rotating 400x300 by 90
        // degrees gives 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    // 图片宽度（像素），只读取图片头信息
    fun getPictureSize(path: String): Int {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // When the file cannot be decoded, outWidth is left at -1.
        return options.outWidth
    }

    /**
     * Loads the whole file into memory at once.
     */
    fun image2byte(path: String): ByteArray = File(path).readBytes()
}
