/*
 * Posts in-app purchase and subscription order data to the server as JSON. Each method collects
 * the account and order fields into a string map, passes it through ProjectUtil.initParam,
 * serializes the result as a UTF-8 JSON body and hands it to the GooglePayService method of the
 * same name. The service comes from getNowServer, so a service assigned to server takes
 * precedence. Results are RxJava Observables of BaseData, so with Retrofit's RxJava2 adapter the
 * request is sent only on subscription.
 */
package com.hd.pdfconverter.api

import android.content.Context

import com.hd.pdfconverter.model.WebBean.BaseData
import com.solnero.androidpdfchanger.util.ProjectUtil
import com.solnero.imageocrword.Constant
import com.solnero.imageocrword.util.SharedPreferencesUtil

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

class GooglePayApi:BaseApi() {
    var server: GooglePayService? = null
    fun paygoogleinner(context: Context,
                       orderid:String,
                       orderprice: String,
                       currencycode: String,
                       tradeno: String
                       ): Observable<BaseData> {

        val map = mutableMapOf<String, String>()
        val nowServer = getNowServer()
        map["account"] = SharedPreferencesUtil.getInstance().getString(Constant.phoneNum)
        map["packageid"] = orderid
        //订单价格
        map["orderprice"] = orderprice
        //订单号
        map["tradeno"] = tradeno
        //货币类型
        map["currencycode"] = currencycode
        // The map holds five entries before initParam: account, packageid, orderprice, tradeno and
        // currencycode.
        val jsonObject = JSONObject(ProjectUtil.initParam(map))
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.paygoogleinner(body)
    }
    fun paygooglesubscribe(context: Context,
                           orderid:String,
                           orderprice: String,
                           apple_receipt: String,
                           signature: String
                                      ):Observable<BaseData>{
        val map = mutableMapOf<String, String>()
        val nowServer = getNowServer()
        map["account"] = SharedPreferencesUtil.getInstance().getString(Constant.phoneNum)
        //订单价格
        map["orderprice"] = orderprice
        // Unlike paygoogleinner, the receipt is URL-encoded before it goes into the JSON, and the
        // currency is fixed to USD rather than passed in.
        map["packageid"] = orderid
        //收据
        map["applereceipt"] = ProjectUtil.toURLEncoded(apple_receipt)
        //签名
        map["signature"] = signature
        //货币类型
        map["currencycode"] = "USD"
        val jsonObject = JSONObject(ProjectUtil.initParam(map))
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return nowServer!!.paygooglesubscribe(body)
    }
    // Uses the assigned service, otherwise creates a new one without storing it
    fun getNowServer(): GooglePayService? {
        return if (server == null) getPDFRetrofit().create(GooglePayService::class.java) else server
    }
    /**
     * The paths start with a slash, so Retrofit resolves them from the host root of the base URL.
     */
    interface GooglePayService{
        //内购
        @POST("/api/v4/paygoogleinner")
        @Headers("Content-Type: application/json", "Accept: */*")
        fun paygoogleinner(@Body requestBody: RequestBody): Observable<BaseData>

        //订阅
        @POST("/api/v4/paygooglesubscribe")
        @Headers("Content-Type: application/json", "Accept: */*")
        fun paygooglesubscribe(@Body requestBody: RequestBody): Observable<BaseData>
    }
}
