/*
 * Builds and sends a signed translation request. quickfanyi collects a hashed device id, the OCR
 * text, the language pair, a product string, a server timestamp and, if the user is logged in, the
 * user token. It joins these as key=value pairs in insertion order and hashes the result with a
 * salt into datasign. It then posts the whole map as JSON through the Retrofit service returned by
 * getNowServer.
 */
package com.solnero.imageocrword.api

import com.hd.pdfconverter.api.BaseApi
import com.solnero.androidpdfchanger.util.ProjectUtil
import com.solnero.imageocrword.AppApplication
import com.solnero.imageocrword.Constant
import com.solnero.imageocrword.manager.OcrManager
import com.solnero.imageocrword.model.WebBean.Translation.TranslationData
import com.solnero.imageocrword.util.SharedPreferencesUtil
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

class TranslationApi : BaseApi() {
    var server: transitionApiService? = null
    fun quickfanyi(): Observable<TranslationData> {
        val nowServer: transitionApiService? = getNowServer()

        // linkedMapOf keeps insertion order, and the signature is computed over the keys in that
        // order.
        val map = linkedMapOf<String, String?>(
                "deviceid" to ProjectUtil.getMD5(ProjectUtil.getIMEI(AppApplication.instance())),
                "fanyicon" to OcrManager.txtContent,
                "fanyifrom" to OcrManager.fanyifrom,
                "fanyito" to OcrManager.fanyito,
                "productinfo" to "YOUR_PRODUCT_INFO",
                "timestamp" to ProjectUtil.getServerTime().toString()

                )
        val booleanData = SharedPreferencesUtil.getInstance().getBoolean(Constant.isLogin)
        if (booleanData){
            // The token is inserted after the fixed keys, so it is the last pair to be signed.
            map["usertoken"] = SharedPreferencesUtil.getInstance().getString(Constant.token)
        }
        // For example, {a=1, b=2} gives "a=1&b=2&", and substring(0, lastIndex) then drops the
        // final & to give "a=1&b=2". A null value is written as "null".
        var queryData=""
        for (data in map){
            queryData+="${data.key}=${data.value}&"
        }

        // datasign is added after the string is built, so it is sent but is not part of what is
        // signed.
        map["datasign"] =ProjectUtil.getMD5( queryData.substring(0,queryData.lastIndex)+"YOUR_DATASIGN_SALT" )

        val jsonObject = JSONObject(map)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.quickfanyi(body)

    }

    /**
     * Unless a caller assigns server, every call creates a new service instance from
     * getPDFRetrofit.
     */
    fun getNowServer(): transitionApiService? {
        if (server != null) {
            return server
        }
        return getPDFRetrofit().create(transitionApiService::class.java)
    }

    interface transitionApiService {
        @Headers("Content-Type: application/json", "Accept: */*")
        @POST("/api/v4/quickfanyi")
        fun quickfanyi(@Body requestBody: RequestBody): Observable<TranslationData>

    }
}
