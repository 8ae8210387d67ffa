/*
 * Holds one image-recognition session as process-wide fields: the source bitmap and rotation, the
 * prepared image file, recognition and translation results, and the chosen languages.
 * getProcessedBitmap needs bitmap set first; it turns the bitmap into one saved image file and
 * records that file as the only entry of listFileEntity. The synchronized method and the
 * isprocessed flag make repeat calls no-ops until other code clears the flag. quickfanyi requests
 * a translation on a new thread and delivers it on the main thread.
 */
package com.solnero.imageocrword.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Log

import com.hd.pdfconverter.model.LocalBean.FileEntity
import com.solnero.imageocrword.AppApplication
import com.solnero.imageocrword.Constant
import com.solnero.imageocrword.api.TranslationApi
import com.solnero.imageocrword.model.WebBean.Translation.TranslationData
import com.solnero.imageocrword.model.WebBean.ocr.OCRResultData
import com.solnero.imageocrword.util.ImageUtils
import com.solnero.imageocrword.util.PhotoBitmapUtils

import id.zelory.compressor.Compressor

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

object OcrManager {

    var degree: Int = 0

    @Volatile
    var bitmap: Bitmap? = null

    @Volatile
    var isprocessed = false //处理过了没

    // 处理图片并保存到文件，较大的图片会先压缩
    @Synchronized
    fun getProcessedBitmap() {
        if (!isprocessed) {
            if (bitmap!!.width < bitmap!!.height) {
                Log.e("yang", "getProcessedBitmap 3")
                // Copying the full area can return the same instance, so the old bitmap is
                // recycled only when a distinct copy came back; portrait bitmaps are never rotated
                // by degree.
                val bitmap2 = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap!!.width, bitmap!!.height)
                if (bitmap2 != bitmap) {
                    bitmap?.recycle();
                }
                bitmap = bitmap2
            } else {
                Log.e("yang", "getProcessedBitmap 4")
                bitmap = ImageUtils.rotateBitmapByDegree(bitmap, degree)
            }
            Log.e("yang", "getProcessedBitmap 1")
            val file: File
            // This counts decoded pixel bytes, not file size: a 200x200 ARGB_8888 bitmap uses
            // 160,000 bytes, above the 102,400 limit, so it is saved and then compressed to JPEG
            // within 450x800 at quality 75.
            if (bitmap!!.allocationByteCount > 100 * 1024) {
                val bitmapPath = PhotoBitmapUtils.saveSourcePhotoToSD(bitmap)
                file = Compressor(AppApplication.instance() as Context)
                    .setMaxWidth(450)
                    .setMaxHeight(800)
                    .setQuality(75)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Constant.targetFileCache)
                    .compressToFile(File(bitmapPath))

            } else {
                val bitmapPath = PhotoBitmapUtils.savePhotoToSD(bitmap)
                file = File(bitmapPath)
            }
            // Cleared first so the list holds exactly the file just produced.
            listFileEntity.clear()
            listFileEntity.add(FileEntity(file.name, file.name, file.length(), file.absolutePath, file.lastModified(), Constant.IMAGE_TYPE))
            Log.e("yang", "getProcessedBitmap 2")
            isprocessed = true
        }
    }

    var ocrResultData: OCRResultData? = null
    lateinit var translationData: TranslationData
    var checkBoxSelectPosition: ArrayList<Int> = arrayListOf()//选择复选框

    var sourcePosition: Int = 0
    var targetPosition: Int = 1
    var sourceTempPath: String = ""
    var listFileEntity = ArrayList<FileEntity>()
    var savePath = ""
    var rectfArraylist: ArrayList<RectF> = ArrayList()
    var resultArrayList: ArrayList<String> = ArrayList()
    var isFromHistory = false //是否是从历史记录进入的
    var txtContent: String = ""

    var fanyifrom: String = "zh"
    var fanyito: String = "en"
    fun quickfanyi(
        observer: Observer<TranslationData>
    ) {
        TranslationApi().quickfanyi()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

}
