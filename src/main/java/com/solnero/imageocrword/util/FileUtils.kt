/*
 * Collects static file and storage helpers used across the app, none of which keep state beyond
 * the application context captured when the object is first used. The storage-volume methods reach
 * hidden StorageManager methods through reflection and return null when any step throws. The
 * listing, sorting and deleting methods walk java.io.File trees, recursing into subdirectories
 * where needed. The naming helpers split a name at its last dot and feed stringFilter, which
 * builds a sanitized file name. The rest copy, write and read files, build a viewing Intent
 * through FileProvider, or put text on the clipboard.
 */
package com.solnero.imageocrword.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.core.content.FileProvider

import com.solnero.imageocrword.AppApplication
import com.solnero.imageocrword.R
import com.solnero.imageocrword.manager.ActivityManager

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Comparator
import java.util.Vector
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

object FileUtils {
    /**
     * Read once when the object is initialized; if it is null, the storage methods' cast of
     * getSystemService to a non-null StorageManager throws, their catch blocks run, and they
     * return null.
     */
    private val context: AppApplication? = AppApplication.instance()

    private var TAG = "util"


    /**
     * 最大限度获取全部存储挂载路径
     * @return ArrayList<String>
     */
    fun getAllStoragePath(): ArrayList<String>? {
        // getVolumePaths is not public API, so it is looked up by name and invoked reflectively. A
        // missing method, a failed invoke or a bad cast all end in the catch block and a null
        // result.
        try {
            val manager = context?.getSystemService(Activity.STORAGE_SERVICE) as StorageManager
            val getVolumePaths = StorageManager::class.java.getMethod("getVolumePaths")
            val result = getVolumePaths.invoke(manager) as Array<String>
            val secondPaths = ArrayList<String>()
            for (path in result) {
                // getStorageState runs a second reflective call for each path, so every path costs
                // up to two extra lookups. A null state matches neither constant, and that path is
                // left out.
                if ((getStorageState(path) == Environment.MEDIA_MOUNTED) ||
                    (getStorageState(path) == Environment.MEDIA_MOUNTED_READ_ONLY)) {
                    secondPaths.add(path)
                }
            }
            return secondPaths
        } catch (e: Exception) {
            Log.e(TAG, "getSecondaryStoragePath() failed", e)
        }

        return null
    }

    /**
     * 主目录
     * @see Environment.getExternalStorageDirectory
     */
    fun getPrimaryStoragePath(): String? {
        try {
            val manager = context?.getSystemService(Activity.STORAGE_SERVICE) as StorageManager
            val getVolumePaths = StorageManager::class.java.getMethod("getVolumePaths")
            val result = getVolumePaths.invoke(manager) as Array<String>
            // The first volume path is treated as primary; an empty array throws here and the
            // method returns null.
            return result[0]
        } catch (e: Exception) {
            Log.e(TAG, "getPrimaryStoragePath() failed", e)
        }

        return null
    }


    fun getSecondaryStoragePath(): String? {
        try {
            val manager = context?.getSystemService(Activity.STORAGE_SERVICE) as StorageManager
            val getVolumePaths = StorageManager::class.java.getMethod("getVolumePaths")
            val result = getVolumePaths.invoke(manager) as Array<String>
            var secondPaths: String? = null
            // Only a second entry counts, so a device with a single volume gets null rather than
            // an exception.
            if (result.size > 1) {
                secondPaths = result[1]
            }
            return secondPaths
        } catch (e: Exception) {
            Log.e(TAG, "getSecondaryStoragePath() failed", e)
        }

        return null
    }


    /**
     * Bytes become kilobytes rounded half-up to two places; above 1024 K the value is shown in
     * megabytes. For example 1536000 bytes gives 1500.00 K, which is over 1024, so 1500/1024 =
     * 1.4648 rounds to "1.46 M". 2048 bytes gives 2.00 K, truncated to "2 K".
     */
    fun getFileSize(size: Long): String {
        val size1: BigDecimal = BigDecimal((size.toFloat() / 1024.toFloat()).toDouble())
            .setScale(2, BigDecimal.ROUND_HALF_UP)
        val fileSize = size1.toFloat()
        return if (fileSize > 1024) {
            val size2: BigDecimal = BigDecimal((fileSize / 1024).toDouble()).setScale(
                2,
                BigDecimal.ROUND_HALF_UP
            )
            size2.toString() + " M"
        } else {
            fileSize.toInt().toString() + " K"
        }
    }


    fun getFileSize(filePath: String): Long {
        val f = File(filePath)
        var size: Long = 0
        try {
            // Any exception from the helper, including a failed createNewFile, is logged and the
            // size stays 0.
            size = getFileSize(f)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("获取文件大小", "获取失败!")
        }
        return size
    }

    @Throws(Exception::class)
    private fun getFileSize(f: File): Long {
        var size: Long = 0
        if (f.exists()) {
            val fis: FileInputStream?
            fis = FileInputStream(f)
            // The size is taken from FileInputStream.available(), and use closes the stream even
            // if that call throws.
            size = fis.use { it.available().toLong() }
        } else {
            // When the file is missing, an empty file is created at that path as a side effect,
            // and 0 is returned.
            f.createNewFile()
            Log.e("获取文件大小", "文件不存在!")
        }
        return size
    }

    fun getStorageState(path: String): String? {
        try {
            val manager = context?.getSystemService(Activity.STORAGE_SERVICE) as StorageManager
            val getVolumeState = StorageManager::class.java.getMethod("getVolumeState", String::class.java)
            val state = getVolumeState.invoke(manager, path) as String
            return state
        } catch (e: Exception) {
            Log.e(TAG, "getStorageState() failed", e)
        }
        return null
    }

    /** 文件排序.
     */
    fun orderByName(files: Array<File>): Array<File> {

        // Arrays.asList wraps the given array without copying, so sorting the list also reorders
        // the caller's array.
        val filesList = Arrays.asList(*files)
        Collections.sort(filesList, object : Comparator<File> {
            override// 排序分类 文件夹在前文件在后
            fun compare(o1: File, o2: File): Int {

                // Directories come before files; within each group names compare with
                // String.compareTo, which is case-sensitive, so "B" sorts before "a".
                if (o1.isDirectory() && o2.isFile())
                    return -1
                if (o1.isFile() && o2.isDirectory())
                    return 1
                return o1.getName().compareTo(o2.getName())
            }
        })
        return filesList.toTypedArray()
    }

    /** 获取文件名称,去除后缀. */
    fun getFileNameWithoutSuffix(file: File): String {
        val file_name = file.getName()
        // The name must contain a dot: with none, lastIndexOf returns -1 and substring(0, -1)
        // throws. "a.b.png" becomes "a.b".
        val end = file_name.lastIndexOf(".")
        val file_name_without_suffix = file_name.substring(0, end)
        return file_name_without_suffix
    }

    /** 获取文件名称,去除后缀. */
    fun getFileNameWithoutSuffix(file_name: String): String {
        val end = file_name.lastIndexOf(".")
        val file_name_without_suffix = file_name.substring(0, end)
        return file_name_without_suffix
    }

    /** 获取文件.后缀. */
    fun getFileSuffix(file_name: String): String {
        // With no dot, end is -1 and the whole name comes back; "a.b.png" gives "png".
        val end = file_name.lastIndexOf(".")
        val file_name_without_suffix = file_name.substring(end + 1, file_name.length)
        return file_name_without_suffix
    }

    // 利用 mime 打开指定格式文档
    fun intentOpenFile(type: String, path: String): Intent {
        val file = File(path)
        var uri: Uri? = null
        // The authority string has to match a FileProvider declared in the manifest. The activity
        // comes from ActivityManager.currentActivity(), and the !! throws if it is null.
        uri = FileProvider.getUriForFile(
            ActivityManager.currentActivity()!!,
            "com.solnero.imageocrword.fileProvider",
            file
        )
        val intent = Intent()
        intent.action = android.content.Intent.ACTION_VIEW
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // The extension is compared case-insensitively. Any type not listed leaves the Intent with
        // no data or MIME type set.
        if (type.equals("doc", true) || type.equals("docx", true)) {
            intent.setDataAndType(uri, "application/msword")
        } else if (type.equals("xls", true) || type.equals("xlsx", true)) {
            intent.setDataAndType(uri, "application/vnd.ms-excel")
        } else if (type.equals("ppt", true) || type.equals("pptx", true)) {
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
        } else if (type.equals("txt", true)) {
            intent.setDataAndType(uri, "text/plain")
        } else if (type.equals("pdf", true)) {
            intent.setDataAndType(uri, "application/pdf")
        } else if (type.equals("zip", true)) {
            intent.setDataAndType(uri, "application/zip")
        } else if (type.equals("html", true)) {
            intent.setDataAndType(uri, "text/html")
        } else if (type.equals("jpg", true) ||
            type.equals("png", true) ||
            type.equals("bmp", true)
        ) {
            intent.setDataAndType(uri, "image/*")
        }
        return intent
    }

    /**
     * @获得文件的真实地址函数
     */
    fun getRealFilePath(
        context: Context,
        uri: Uri?
    ): String? {
        var data: String? = null
        // Null and schemes other than file or content yield null. A scheme-less URI is read as a
        // plain path.
        if (null == uri) {
            return data
        }
        val scheme = uri.scheme
        if (scheme == null) {
            data = uri.path
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            // For content URIs the path is read from the MediaStore DATA column of the first row.
            // It stays null when the cursor is null, has no rows, or lacks the column.
            val cursor: Cursor? = context.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index: Int = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                cursor.close()
            }
        }
        return data
    }





    /**
     * @param oldPath 旧文件名称,包含全部路径
     * @param newPath 新文件名称,包含全部路径
     */
    fun renameFile(oldPath: String, newPath: String): Boolean {
        // Returns File.renameTo's result; false means the rename did not happen, and no exception
        // is raised for that.
        return File(oldPath).renameTo(File(newPath))
    }


    /**判断文件是否存在*/
    fun isFileExist(fileName: String): Boolean {
        return File(fileName).exists()
    }

    /** 删除文件 */
    fun deletefile(filePath: String) {
        try {
            val file = File(filePath)
            // The Boolean from delete is discarded, so callers cannot tell whether the file was
            // removed.
            file.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 读取目录下所有文件
     * @param dirPath
     */
    fun getAllFiles(dirPath: String): ArrayList<File>? {
        val f = File(dirPath)
        if (!f.exists()) {
            //判断路径是否存在
            return null
        }

        // listFiles gives null when the path is not a readable directory, which is reported the
        // same way as a missing path.
        val files = f.listFiles()

        if (files == null) {
            //判断权限和空
            return null
        }

        val vector = ArrayList<File>()
        for (file in files) {
            if (file.isFile()) {
                vector.add(file)
            } else if (file.isDirectory()) {
                //查询子目录
                val path = file.getAbsolutePath()
                // Each subdirectory is walked recursively, and only its non-empty results are
                // appended, so the result is a flat list of regular files at every depth.
                if (getAllFiles(path) != null) {
                    if (getAllFiles(file.getAbsolutePath())!!.size > 0){
                        vector.addAll(getAllFiles(file.getAbsolutePath())!!)
                    }
                }
            }
        }
        return vector
    }

    /**
     * 读取目录下所有指定后缀的文件
     * @param dirPath
     * @param _type
     */
    fun getAllFiles(dirPath: String, _type: String): JSONArray? {
        val f = File(dirPath)
        if (!f.exists()) {
            //判断路径是否存在
            return null
        }

        val files = f.listFiles()

        if (files == null) {
            //判断权限和空
            return null
        }

        val vector = JSONArray()
        for (file in files) {
            // Matching is a plain endsWith on the name, so it is case-sensitive.
            if (file.isFile() && file.getName().endsWith(_type)) {
                val name = file.getName()
                val path = file.getAbsolutePath()
                // The stored name drops the last four characters, for example "scan.txt" becomes
                // "scan".
                val path_name = file.getName().substring(0, name.length - 4)

                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("name", path_name)
                    jsonObject.put("path", path)
                    vector.put(jsonObject)
                } catch (e: Exception) {

                }
            }
            if (file.isDirectory()) {
                //查询子目录
                val path = file.getAbsolutePath()
                // Matches from subdirectories are appended after the current level's files, giving
                // one flat array of {name, path} objects.
                val subFiles = getAllFiles(path, _type)
                if (subFiles != null) {
                    for (i in 0 until subFiles.length()) {
                        vector.put(subFiles.get(i))
                    }
                }
            }
        }
        return vector
    }

    /** 删除文件夹和文件夹里面的文件
     * @param pPath 要删除的目录
     */
    fun deleteDir(pPath: String) {
        val dir = File(pPath)
        deleteDirWihtFile(dir)
    }

    fun deleteDirWihtFile(dir: File?) {
        // Silently returns for a null, missing or non-directory argument.
        if (dir == null || !dir.exists() || !dir.isDirectory)
            return
        // Contents are removed depth-first before the directory itself, because File.delete does
        // not remove a directory that still has entries.
        for (file in dir.listFiles()) {
            if (file.isFile)
                file.delete() // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file) // 递规的方式删除文件夹
        }
        dir.delete()// 删除目录本身
    }


    /** 获得指定目录下所有文件<br></br>
     * * 排序按 [ 修改时间 ] 由新到旧
     * @param filePath
     */
    fun orderByDate(filePath: String): ArrayList<File> {
        val fileList = ArrayList<File>()
        val target = File(filePath)
        // A missing directory is created first, so the call returns an empty list instead of
        // failing.
        if (!target.exists()) {
            target.mkdirs()
        }
        val files = target.listFiles()
        // 按照指定的规则对数组的指定元素进行排序
        Arrays.sort(files, object : Comparator<File> {
            override fun compare(f1: File, f2: File): Int {
                // A positive difference means f1 is newer, and it sorts first: 2000 versus 1000
                // gives -1, so the newest file heads the list.
                val diff = f1.lastModified() - f2.lastModified()
                if (diff > 0) {// 较新的文件排在前面
                    return -1
                } else if (diff == 0L) {
                    return 0
                } else {
                    return 1
                }
            }

            override fun equals(obj: Any?): Boolean {
                return true
            }
        })
        // Subdirectories are dropped after sorting, and there is no recursion into them.
        for (file in files!!) {
            if (file.isFile) {
                fileList.add(file)
            }
        }
        return fileList
    }


    /** 根据路径获取文件名称 */
    fun getFileName(fileAbsolutePath: String): Vector<String> {
        val vecFile = Vector<String>()

        val subFile = File(fileAbsolutePath).listFiles()

        // Only the direct children of the directory are checked; each non-directory name is logged
        // and collected.
        for (iFileLength in 0 until subFile.size) {
            // 判断是否为文件夹
            if (!subFile[iFileLength].isDirectory) {
                Log.e("eee", "文件名 ： " + subFile[iFileLength].name)
                vecFile.add(subFile[iFileLength].name)
            }
        }
        return vecFile
    }

    /**复制文件*/
    fun copyFile(oldPath: String, newPath: String) {
        try {

            var bytesum = 0
            var byteread = 0
            val oldfile = File(oldPath)

            // A missing source leaves the call doing nothing, and no exception is raised.
            if (oldfile.exists()) //文件存在时
            {
                // Both streams are closed by use; an existing target file is overwritten.
                FileInputStream(oldPath).use { inStream -> //读入原文件
                    FileOutputStream(newPath).use { fs ->
                        val buffer = ByteArray(1444)
                        while (true) {
                            // Copies in chunks of up to 1444 bytes, printing the running byte
                            // total after each read.
                            byteread = inStream.read(buffer)
                            if (byteread == -1)
                                break
                            bytesum += byteread //字节数 文件大小
                            println(bytesum)
                            fs.write(buffer, 0, byteread)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            println("复制单个文件操作出错")
            e.printStackTrace()

        }

    }


    fun saveFile(str: String, fileName: String){
        try{
            val file = File(fileName)
            // Any old file is removed and recreated, so the content replaces rather than appends.
            // toByteArray encodes as UTF-8.
            if(file.exists()){
                file.delete()
            }
            file.createNewFile()
            var outputStream = FileOutputStream(file)
            outputStream.write(str.toByteArray())
            outputStream.close()
        }
        catch (e: Exception){
            e.printStackTrace()
        }

    }


    /**复制文本到剪贴板*/
    fun copy(content: String, context: Context) {
        // 得到剪贴板管理器
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is "text"; a short toast confirms the copy.
        val mClipData = ClipData.newPlainText("text", content)
        cmb.setPrimaryClip(mClipData)
        Toast.makeText(context,R.string.string_copy_toase,Toast.LENGTH_SHORT).show()
    }

     fun getRadomFileName(): String {
         var name = ""
        // The range 0..6 runs seven times. Math.random()*26+97 truncates to 97..122, so the result
        // is seven lowercase letters a–z.
        for ( i in 0..6) {
            name += (Math.random() * 26 + 97).toInt().toChar()
        }
        return name
    }

     fun stringFilter(str: String): String {
        // Like getFileNameWithoutSuffix, this needs a dot in str; otherwise the split throws.
        val title_name: String = getFileNameWithoutSuffix(str)
        val suffix: String = getFileSuffix(str)

        // The class is negated, so every character outside CJK ideographs, ASCII letters and
        // digits and the listed punctuation is removed; space and '#' are not listed, so "a
        // b#c.jpg" becomes "abc.jpg".
        val regEx = "[^\\u4e00-\\u9fa5a-zA-Z0-9_？！“”\\-｛｝【】《》.。，;；：|~!@\$^()=}]"
        val pname = Pattern.compile(regEx)
        var m = pname.matcher(title_name)
        var name = m.replaceAll("").trim()
        if (TextUtils.isEmpty(name))
            // A base name left empty after filtering is replaced by the current time in
            // milliseconds, and the original suffix is kept.
            name = System.currentTimeMillis().toString()
        name += "." + suffix
        return name
    }


    // 保存文本文件
    fun saveText(text: String, path: String){
        try {
            val fos = FileOutputStream(path)
            // Writes as UTF-8 and overwrites any existing file; on an exception the streams are
            // not closed, and the trace is printed.
            val osr = OutputStreamWriter(fos,"UTF-8")
            val bw = BufferedWriter(osr)
            bw.write(text)
            bw.flush()
            osr.flush()
            fos.flush()
            bw.close()
            osr.close()
            fos.close()
         } catch (e: java.lang.Exception){
            e.printStackTrace()
        }
    }

    //按行读取文件
    fun readFileOnLine(filePath: String): String{
        var text: String = ""
        try {
            val fil = File(filePath)
            val fis = FileInputStream(fil)
            val isr = InputStreamReader(fis, "UTF-8")
            val br = BufferedReader(isr)
            var tmp: String? = null
            // The lambda assigns the next line and yields it, so the loop stops at end of input.
            while ({tmp = br.readLine();tmp}() != null){
                // Line separators are dropped, so a file holding "a\nb" comes back as "ab".
                text += tmp
            }
            br.close()
            isr.close()
            fis.close()
            return text

        } catch (e: java.lang.Exception){
            e.printStackTrace()
        }
        // Returned when reading fails: the text read before the error, or an empty string if
        // nothing was read.
        return text
    }
}
