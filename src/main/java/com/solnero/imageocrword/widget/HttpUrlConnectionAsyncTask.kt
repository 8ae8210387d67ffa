/*
 * Sends a byte array as the body of an HTTP POST on an AsyncTask background thread and reports the
 * outcome through OnHttpProgressUtilListener. uploadFile stores the listener, URL, body and header
 * map in fields and starts the task. doInBackground then reads those fields through upload. Each
 * chunk written publishes its length, which onProgressUpdate passes to onProgress on the main
 * thread. A 200 response body reaches onSuccess through onPostExecute, while a non-200 status or
 * an exception cancels the task so its text reaches onError through onCancelled. uploadFile must
 * be the first call on an instance, because the fields are lateinit and AsyncTask lets an instance
 * execute only once.
 */
package com.solnero.imageocrword.widget

import android.os.AsyncTask
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class HttpUrlConnectionAsyncTask : AsyncTask<Int, Long, String>() {
    /**
     * Set only by uploadFile; the main-thread callbacks would throw if it were still unset.
     */
    private lateinit var onHttpProgressUtilListener: OnHttpProgressUtilListener
    companion object {
        /**
         * 上传
         */
        const val UPLOAD = 1

        /**
         * 下载
         */
        const val DOWNLOAD = 2
    }

    private object Holder {
        val INSTANCE = HttpUrlConnectionAsyncTask()
    }

    interface OnHttpProgressUtilListener {
        fun onSuccess(json: String?)
        fun onError(e: String?)
        fun onProgress(length: Long)
    }

    /**
     * 上传相关变量
     */
    lateinit var urlPath: String
    lateinit var data: ByteArray
    /**
     * Each entry is sent as a request header after Content-Type and Content-Length are set in
     * upload, so an entry with either name replaces that value.
     */
    lateinit var hashMap: LinkedHashMap<String, String>
    lateinit var filePath: String

    /**
     * 开始上传文件
     * @param httpProgressUtilListener OnHttpProgressUtilListener
     * @param urlPath String
     * @param data ByteArray
     * @param hashMap LinkedHashMap<String, String>
     */
    fun uploadFile(
        httpProgressUtilListener: OnHttpProgressUtilListener, urlPath: String,
        data: ByteArray, hashMap: LinkedHashMap<String, String>
    ) {
        this.onHttpProgressUtilListener = httpProgressUtilListener
        this.urlPath = urlPath
        this.data = data
        this.hashMap = hashMap
        // The argument is not read by doInBackground, which always uploads; calling execute a
        // second time on this instance throws IllegalStateException.
        execute(UPLOAD)
    }

    /**
     * The returned text goes to onPostExecute, or to onCancelled when upload has called cancel.
     */
    override fun doInBackground(vararg p0: Int?): String {
        return upload()
    }


    private fun upload(): String {

        var outputStream: DataOutputStream? = null
        var reader: InputStream? = null
        var connection: HttpURLConnection? = null
        try {
            val url = URL(urlPath)
            connection = url.openConnection() as HttpURLConnection
            //设置请求方式为"POST"，默认是GET
            connection.requestMethod = "POST"
            //Post 请求不能使用缓存
            connection.useCaches = false
            //连接超时时间
            connection.connectTimeout = 30000
            /*
             * 读取超时：连接成功后，客户端读取数据超时时间
             * 客户端向服务端发送请求后，如果服务端超过XX时间还没有向客户端返回数据，则判定为超时
             */
            connection.readTimeout = 30000
            //设置是否从HttpURLConnection读入
            connection.doInput = true
            //设置是否向HttpURLConnection输出
            connection.doOutput = true
            // 设置通用的请求属性
            connection.setRequestProperty("Content-Type", "multipart/form-data")
            connection.setRequestProperty("Content-Length", data.size.toString())
            for ((key, value) in hashMap) {
                //设置通用的请求属性
                connection.setRequestProperty(key, value)
            }
            //获取httpURLConnection的输出流,向服务器传递数据的流
            outputStream = DataOutputStream(connection.outputStream)
            //创建输入流,用来读取数据
            val inputStream = ByteArrayInputStream(data)
            // len holds each read's byte count: a 5000-byte body is written as 2048, 2048 and 904,
            // and each of these chunk sizes, not a running total, is published as progress.
            var len: Int
            //每次读取2KB
            val bytes = ByteArray(2 * 1024)
            //从输入流里面将数据读出
            while (inputStream.read(bytes).also { len = it } > 0) {
                //将读取到的数据加入到DataOutputStream对象中
                outputStream.write(bytes, 0, len)
                //获取上传进度并发送消息
                publishProgress(len.toLong())
            }
            inputStream.close()
            // Reading responseCode sends the request. Any status other than 200 cancels the task and
            // is returned as its number in text, so it reaches onError instead of onSuccess.
            return if (connection.responseCode == 200) {
                reader = connection.inputStream
                val bufferedReader = BufferedReader(InputStreamReader(reader))
                val stringBuffer = StringBuilder()
                var temp: String?
                while (bufferedReader.readLine().also { temp = it } != null) {
                    stringBuffer.append(temp)
                }
                // readLine drops line breaks, so a multi-line response body reaches onSuccess
                // joined without separators.
                stringBuffer.toString()
            } else {
                cancel(false)
                connection.responseCode.toString()
            }
        } catch (e: Exception) {
            // Cancelling makes AsyncTask hand the returned message to onCancelled on the main
            // thread, so onError fires there and onSuccess does not.
            e.printStackTrace()
            //获取错误信息并发送消息
            cancel(false)
            // If the exception has no message, toString on the null yields the text "null", which
            // is what onError receives.
            return e.message.toString()
        } finally {
            //关闭数据流和连接对象
            try {
                // Each close has its own try so that a failure closing one stream does not skip
                // the other close or the disconnect.
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            connection?.disconnect()
        }
    }


    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        try {
            // An exception thrown by the listener is printed and swallowed rather than crashing
            // the main thread.
            onHttpProgressUtilListener.onSuccess(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onProgressUpdate(vararg values: Long?) {
        super.onProgressUpdate(*values)
        // values[0] is the single chunk length passed to publishProgress in upload, so it is not
        // null here.
        onHttpProgressUtilListener.onProgress(values[0]!!)
    }

    override fun onCancelled(result: String?) {
        super.onCancelled(result)
        try {
            onHttpProgressUtilListener.onError(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
