/*
 * Holds the app's shared helpers: clock arithmetic against a stored server offset, hex MD5, a
 * device id kept in preferences, request signing, date formatting and small system lookups.
 * initParam ties most of them together: it stamps the caller's map with the MD5 of getIMEI, the OS
 * and app details and getServerTime, sorts the keys and signs the result with getMD5. Shared state
 * is the in-memory lastClickTime used by isNotFastClick, plus the uuid and timeDifferential values
 * read through SharedPreferencesUtil.
 */
package com.solnero.androidpdfchanger.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.SystemClock
import com.solnero.imageocrword.AppApplication
import com.solnero.imageocrword.Constant
import com.solnero.imageocrword.util.FileUtils
import com.solnero.imageocrword.util.SharedPreferencesUtil
import java.io.File
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

object ProjectUtil {
    /**
     * The minimum gap in milliseconds between two accepted clicks.
     */
    private const val MIN_CLICK_DELAY_TIME = 1000L
    /**
     * Starting at minus the gap lets the very first click pass even just after boot: at an
     * elapsedRealtime of 500, 500 - (-1000) = 1500, which is not below 1000.
     */
    private var lastClickTime = -MIN_CLICK_DELAY_TIME

    /**
     * Server time in seconds: the local clock plus the difference stored at the last time sync.
     */
    val serverTime: Long
        /**
         * The JvmName is needed because the default JVM getter name of this property would be
         * getServerTime and would clash with the function below.
         */
        @JvmName("serverTimeSeconds") get() = getServerTime()

    /**
     * The stored difference is added in milliseconds before dividing, and integer division drops
     * the rest: a local 10_500 ms plus a stored 2_000 gives 12 seconds. With no stored difference,
     * getLong returns 0 and the local clock is used alone.
     */
    fun getServerTime(): Long =
        (System.currentTimeMillis() + SharedPreferencesUtil.getInstance().getLong(Constant.timeDifferential)) / 1000

    /**
     * toByteArray encodes as UTF-8, and each of the 16 digest bytes becomes two lowercase hex
     * digits, so the result is always 32 characters long.
     */
    fun getMD5(content: String): String =
        MessageDigest.getInstance("MD5").digest(content.toByteArray()).joinToString("") { "%02x".format(it) }

    // 设备ID：首次生成后保存，之后一直使用同一个
    fun getIMEI(context: Context?): String {
        // getString returns "" for a missing key, so an empty value is what starts the generation
        // below.
        var id = SharedPreferencesUtil.getInstance().getString(Constant.uuid)
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            // apply writes to disk in the background, but the new value is visible at once to
            // later reads through the same preferences object.
            SharedPreferencesUtil.getInstance().setString(Constant.uuid, id)
        }
        return id
    }

    /**
     * Adds the common fields and signs the whole map the way LoginApi.setNiceName does: keys in
     * alphabetical order joined as "key=value&...", the salt appended, then MD5.
     */
    fun initParam(map: MutableMap<String, String>): Map<String, String> {
        // Throws if the application instance has not been set yet.
        val context = AppApplication.instance()!!
        // The server receives the MD5 of the stored UUID, never the UUID itself.
        map["deviceid"] = getMD5(getIMEI(context))
        map["deviceos"] = "android" + getSystemVersion()
        map["devicetype"] = "android"
        map["productid"] = Constant.product_id
        // A null label or version name is sent as an empty field rather than left out.
        map["softname"] = getAppName(context) ?: ""
        map["softversion"] = getVersionName(context) ?: ""
        // The timestamp is in server seconds, so it follows the offset from the last sync.
        map["timestamp"] = getServerTime().toString()
        // Common fields overwrite any caller key of the same name, and the caller's own map is
        // changed too; toSortedMap orders keys by natural String order, which puts uppercase
        // letters before lowercase.
        val params = map.toSortedMap()
        // Values are joined raw, with no URL encoding: {a=1, b=2} gives "a=1&b=2".
        val content = params.entries.joinToString("&") { it.key + "=" + it.value }
        // datasign is added only after the string is built, so it never signs itself, and it then
        // sits in sorted position among the returned fields.
        params["datasign"] = getMD5(content + "YOUR_DATASIGN_SALT")
        return params
    }

    /**
     * URLEncoder turns a space into "+" rather than "%20".
     */
    fun toURLEncoded(value: String): String = URLEncoder.encode(value, "UTF-8")

    fun getSystemVersion(): String = Build.VERSION.RELEASE

    fun getAppName(context: Context): String? =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    fun isNetworkAvaliable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null and the safe call makes the result
        // false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    // 防止连续点击：两次点击间隔不足1秒时返回false
    fun isNotFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // elapsedRealtime is monotonic, so changing the wall clock cannot open or close the
        // window. With the last accepted click at 5000 and now at 5600 the gap is 600, so the
        // click is rejected, and since lastClickTime is left unchanged the window still counts
        // from 5000.
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false
        }
        lastClickTime = now
        return true
    }

    /**
     * The "date,count" line of the free-use record, or "" when there is none.
     */
    fun getSaveFreeTime(context: Context): String {
        val file = File(Constant.deviceIDPath + File.separator + "freetime.txt")
        // Returns whatever FileUtils.readFileOnLine reads from that path, and "" when the file
        // does not exist.
        return if (file.exists()) FileUtils.readFileOnLine(file.absolutePath) else ""
    }

    fun timeStamp2Date(seconds: String, format: String?): String {
        // Both a null and an empty format fall back to the full date-and-time pattern.
        val pattern = if (format.isNullOrEmpty()) "yyyy-MM-dd HH:mm:ss" else format
        // A non-numeric string throws NumberFormatException; the seconds are turned into
        // milliseconds, and the pattern is applied in the default locale and time zone.
        return SimpleDateFormat(pattern).format(Date(seconds.toLong() * 1000))
    }

    /**
     * Only null picks the dotted date pattern; an empty format passes through and timeStamp2Date
     * then uses its full default pattern instead.
     */
    fun timeStamp2DateYYYYMMDD(seconds: String, format: String?): String =
        timeStamp2Date(seconds, format ?: "yyyy.MM.dd")

    fun getStateBar(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the platform has no such dimension, so the height is then
        // reported as 0.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * The asset is read whole as UTF-8 text, and use closes the reader even when reading throws.
     */
    fun getJson(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }
}
