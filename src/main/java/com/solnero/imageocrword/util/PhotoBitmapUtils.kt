/*
 * Writes a bitmap as a quality-100 JPEG into one of two cache directories and returns the new
 * file's absolute path; both public methods share save and differ only in the directory.
 */
package com.solnero.imageocrword.util

import android.graphics.Bitmap
import com.solnero.imageocrword.Constant
import java.io.File
import java.io.FileOutputStream

object PhotoBitmapUtils {

    // 原图保存到源文件缓存目录，返回保存的路径
    fun saveSourcePhotoToSD(bitmap: Bitmap?): String = save(bitmap, Constant.sourceFileCache)

    // 处理后的图片保存到目标缓存目录
    fun savePhotoToSD(bitmap: Bitmap?): String = save(bitmap, Constant.targetFileCache)

    private fun save(bitmap: Bitmap?, dir: String): String {
        // Creates any missing parent directories; the result is ignored.
        File(dir).mkdirs()
        // The name is the current millisecond count followed by Constant.IMAGE_TYPE.
        val file = File(dir, System.currentTimeMillis().toString() + Constant.IMAGE_TYPE)
        // A null bitmap throws only after the empty file has been opened; use closes the stream in
        // either case.
        FileOutputStream(file).use { bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file.absolutePath
    }
}
