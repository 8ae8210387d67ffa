/*
 * Builds and sends the login-related requests: device registration, server UTC time, two
 * membership lookups and nickname changes. Each public method gets a loginApiService from
 * getNowServer, fills an insertion-ordered map of string fields, serializes it to a JSON request
 * body and returns the Retrofit Observable without subscribing, so the caller decides when the
 * request runs. The registration and nickname requests sign their fields here with an MD5
 * datasign, while the two membership requests pass their map through ProjectUtil.initParam
 * instead. Account and token are read from SharedPreferencesUtil at call time.
 */
package com.hd.pdfconverter.api

import android.content.Context

import com.garsalix.cadpreview.bean.login.LoginDataQuickly
import com.hd.pdfconverter.model.WebBean.BaseData
import com.hd.pdfconverter.model.WebBean.UtcTime
import com.solnero.androidpdfchanger.util.ProjectUtil
import com.solnero.cadpreview.bean.login.LoginData
import com.solnero.imageocrword.Constant
import com.solnero.imageocrword.util.SharedPreferencesUtil

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 登录接口
 */
class LoginApi : BaseApi() {
    /**
     * Reused by getNowServer when set; nothing in this class assigns it, so while it is null every
     * call builds a fresh service.
     */
    var server: loginApiService? = null
    fun getVirtualactregister(context: Context): Observable<LoginData> {
        val retrofit = getNowServer()
        // mutableMapOf keeps insertion order, and that order becomes the order of pairs in the
        // signed string, so reordering these puts changes the resulting datasign.
        val map = mutableMapOf<String, String>()
        map.put("deviceid", ProjectUtil.getMD5(ProjectUtil.getIMEI(context)))
        map.put("devicetype", "android")
        map.put("productinfo", Constant.productInfo)
        map.put("showvip", "1")
        map.put("timestamp", ProjectUtil.getServerTime().toString())
        //拼接所有值
        var content = ""
        // Joins each pair as key=value&, giving for example deviceid=abc&devicetype=android&...&
        // with one trailing ampersand.
        map.toList().forEach {
            content += it.first + "=" + it.second + "&"
        }
        // Cutting at lastIndex removes exactly the final character, the trailing &; the map always
        // has entries here, so content is never empty.
        var datasign = content.substring(0, content.lastIndex)
        // A fixed suffix is appended before hashing, and the MD5 of the whole string becomes
        // datasign.
        datasign += "YOUR_DATASIGN_SALT"
        datasign = ProjectUtil.getMD5(datasign)
        // datasign is added only after hashing, so it is sent in the JSON but is not part of its
        // own input.
        map.put("datasign", datasign)

        val jsonObject = JSONObject(map)
        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            jsonObject.toString()
        )
        // The POST is made only when the returned Observable is subscribed.
        return retrofit!!.getVirtualactregister(body)
    }

    /**
     * Plain GET with no body and no signature.
     */
    fun getutctime(context: Context): Observable<UtcTime> {
        val retrofit = getNowServer()
        return retrofit!!.getutctime()
    }

    fun getVipDataQuickly(): Observable<LoginDataQuickly> {
        val retrofit = getNowServer()
        //设置请求参数
        val map = mutableMapOf<String, String>()
        map["account"] = SharedPreferencesUtil.getInstance().getString(Constant.phoneNum)
        map["usertoken"] = SharedPreferencesUtil.getInstance().getString(Constant.token)

        // Fields pass through ProjectUtil.initParam before serialization; no datasign is computed
        // in this method.
        val jsonObject = JSONObject(ProjectUtil.initParam(map))
        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            jsonObject.toString()
        )
        return retrofit!!.getVipDataQuickly(body)
    }

    fun getVipData(): Observable<LoginData> {
        val retrofit = getNowServer()
        //设置请求参数
        val map = mutableMapOf<String, String>()
        map["account"] = SharedPreferencesUtil.getInstance().getString(Constant.phoneNum)
        map["usertoken"] = SharedPreferencesUtil.getInstance().getString(Constant.token)

        val jsonObject = JSONObject(ProjectUtil.initParam(map))
        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            jsonObject.toString()
        )
        return retrofit!!.getVipData(body)
    }

    /**
     * Same signing scheme as getVirtualactregister, over a larger field set that also carries the
     * stored account and token.
     */
    fun setNiceName(context: Context, niceName: String): Observable<BaseData> {
        val retrofit = getNowServer()
        val map = mutableMapOf<String, String>()
        map.put(
            "account",
            SharedPreferencesUtil.getInstance().getString(Constant.phoneNum)
        )
        map.put(
            "deviceid",
            ProjectUtil.getMD5(ProjectUtil.getIMEI(context))
        )
        map.put("deviceos", "android" + ProjectUtil.getSystemVersion())
        map.put("devicetype", "android")
        map.put("nickname", niceName)
        map.put("productid", Constant.product_id)
        // !! throws NullPointerException if the app name or version name is null, before any
        // request is built.
        map.put("softname", ProjectUtil.getAppName(context)!!)
        map.put("softversion", ProjectUtil.getVersionName(context)!!)
        map.put("timestamp", ProjectUtil.getServerTime().toString())
        map.put(
            "usertoken",
            SharedPreferencesUtil.getInstance().getString(Constant.token)
        )

        //拼接所有值
        var content = ""
        map.toList().forEach {
            content += it.first + "=" + it.second + "&"
        }
        // Drops the trailing & just as in getVirtualactregister.
        var datasign = content.substring(0, content.lastIndex)
        datasign += "YOUR_DATASIGN_SALT"
        datasign = ProjectUtil.getMD5(datasign)
        map.put("datasign", datasign)

        val jsonObject = JSONObject(map)
        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            jsonObject.toString()
        )
        return retrofit!!.setNiceName(body)
    }

    /**
     * Never actually returns null despite the nullable type: it gives server when set, otherwise a
     * new service from getPDFRetrofit that is not stored back.
     */
    fun getNowServer(): loginApiService? {
        return if (server != null) {
            server!!
        } else {
            val retrofit = getPDFRetrofit()
            retrofit.create(loginApiService::class.java)
        }
    }

    /**
     * Paths starting with / resolve from the host root and ignore any path in the base URL, while
     * api/v4/getutctime resolves relative to that base path.
     */
    interface loginApiService {

        @Headers(
            "Content-Type: application/json",
            "Accept: */*"
        )
        @POST("/api/v4/virtualactregister")
        fun getVirtualactregister(@Body body: RequestBody): Observable<LoginData>

        /**
         * 获取服务器UTC时间
         */
        @GET("api/v4/getutctime")
        fun getutctime(): Observable<UtcTime>

        @Headers(
            "Content-Type: application/json",
            "Accept: */*"
        )
        @POST("/api/v4/memrole")
        fun getVipDataQuickly(@Body body: RequestBody): Observable<LoginDataQuickly>

        @Headers(
            "Content-Type: application/json",
            "Accept: */*"
        )
        @POST("/api/v4/memprofile")
        fun getVipData(@Body body: RequestBody): Observable<LoginData>

        @Headers(
            "Content-Type: application/json",
            "Accept: */*"
        )
        @POST("/api/v4/payorderstate")
        fun getPayorderstate(@Body body: RequestBody): Observable<BaseData>

        /**
         * 设置昵称
         */
        @Headers(
            "Content-Type: application/json",
            "Accept: */*"
        )
        @POST("/api/v4/changenick")
        fun setNiceName(@Body body: RequestBody): Observable<BaseData>

    }
}
