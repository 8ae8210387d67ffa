/*
 * Shows the subscription offer screen and runs a Google Play Billing purchase from button tap to
 * server confirmation. initData connects a BillingClient with this activity as its purchase
 * listener and asks GoogleManager to load subscription SKUs. The two plan buttons then pick a SKU
 * from GoogleManager.skuDetailsListSubs and launch the billing flow. onPurchasesUpdated logs the
 * result and hands each unacknowledged purchased item to GoogleManager.paygooglesubscribe with an
 * AfterPayNotiServer observer, which reloads VIP data, stores auth fields and posts an
 * OpenVipInform event on EventBus. orderid and orderprice are shared state: the buttons set them,
 * and the purchase callback reads them and then resets them from the purchased SKU.
 */
package com.solnero.imageocrword.activity.Mine

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.garsalix.cadpreview.bean.login.LoginDataQuickly
import com.hd.pdfconverter.model.WebBean.BaseData
import com.solnero.imageocrword.Constant
import com.solnero.imageocrword.R
import com.solnero.imageocrword.activity.BaseActivity
import com.solnero.imageocrword.manager.GoogleManager
import com.solnero.imageocrword.manager.LoginManager
import com.solnero.imageocrword.util.SharedPreferencesUtil
import com.umeng.analytics.MobclickAgent

import io.reactivex.disposables.Disposable

import java.util.HashMap

import org.greenrobot.eventbus.EventBus


class OpenVipActivity : BaseActivity(), PurchasesUpdatedListener {
    /**
     * Replaced in initData with a string resource, and empty until then.
     */
    override var MobPageTag: String = ""
    /**
     * Order id and price are sent as a pair to analytics and to the server; the buttons and
     * onPurchasesUpdated keep them matched, "556" with "19.99" and "557" with "4.99".
     */
    var orderid :String = "556"
    var orderprice:String = "19.99"



    override fun whenStatusBarTranslucent() {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_openvip)
        // initData must run before the buttons are usable, because their clicks call
        // launchBillingFlow on the lateinit billingClient, which would throw if it were unset.
        initData()
        setListener()
    }


    fun initData(){

        MobPageTag = getString(R.string.string_openvip_activity_mob_key)


        // enablePendingPurchases and setListener(this) route every purchase result to
        // onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(this@OpenVipActivity)
                .enablePendingPurchases().setListener(this).build()
        // The connection is asynchronous, so SKUs are only requested once setup finishes; a lost
        // connection shows the unsupported-billing warning.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                googlePayDontSupportDialog()
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any exception while requesting SKUs is handled like an unsupported billing
                // service, so the warning dialog is shown.
                try {
                    // Load the subscription SKUs if they have not been fetched yet
                    if(GoogleManager.skuDetailsListSubs==null || GoogleManager.skuDetailsListSubs!!.size==0 ){
                        GoogleManager.getSkuDetails()
                    }
                } catch (e: Exception) {
                    googlePayDontSupportDialog()
                }
            }

        })
    }


    /**
     * Set in initData and used by both plan buttons to start the purchase flow.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Called by the billing library after launchBillingFlow. Only an OK response does any work;
     * every other code, including a user cancel, falls into empty branches.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // An OK result with a null list has nothing to process, so nothing is logged or
                // sent.
                if (purchases == null)
                {

                    return
                }
                // The analytics event uses orderid and orderprice as the tapped button last set
                // them, before the loop below overwrites them.
                run {
                    val map: MutableMap<String, Any> = HashMap()
                    map["payMethod"] = "googlepay"
                    map["price"] = orderprice.toString()
                    map["packageType"] = orderid.toString()
                    map["userID"] = SharedPreferencesUtil.getInstance().getString(Constant.uid)
                    MobclickAgent.onEventObject(this@OpenVipActivity, "pay_result", map)

                }
                for (i in purchases!!.indices)
                {
                    val purchase = purchases[i]
                    when (purchase.purchaseState)
                    {
                        Purchase.PurchaseState.PURCHASED ->
                        {

                            // Only unacknowledged purchases go to the server, so a purchase that
                            // is already acknowledged is skipped; pending and other states fall to
                            // the empty branch.
                            if (!purchase.isAcknowledged)
                            {
                                SharedPreferencesUtil.getInstance().setString(Constant.tradeno,purchase.orderId)

                                // The pair comes from the purchased SKU, not from the button: a
                                // purchase whose sku equals GoogleManager.subsIdonemonth sends
                                // "557" and "4.99", and any other sku sends "556" and "19.99".
                                if(purchase.sku==GoogleManager.subsIdonemonth){
                                    orderid = "557"
                                    orderprice = "4.99"
                                }
                                else
                                {
                                    orderid = "556"
                                    orderprice = "19.99"
                                }
                                // originalJson and signature are passed along with the pair. The
                                // reply arrives in a new AfterPayNotiServer, which as an inner
                                // class holds a reference to this activity.
                                GoogleManager.paygooglesubscribe(this@OpenVipActivity,orderid,
                                        orderprice,purchase.originalJson,purchase.signature,AfterPayNotiServer())
                                // finish is requested as soon as a purchase is handed off, but the
                                // loop still runs for the remaining purchases. The server reply is
                                // reported later through EventBus rather than on this screen.
                                finish()
                            }
                        }
                        else ->
                        {

                        }
                    }
                }

            }
            else ->
            {

                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.USER_CANCELED -> {}
                    else -> {}

                }
            }

        }


    }

    fun setListener(){
        findViewById<TextView>(R.id.service_agreement).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both legal links open WebActivity and pass the page title and address under the
                // web_title and url extras.
                var intent = Intent(this@OpenVipActivity, WebActivity::class.java)
                intent.putExtra("web_title", getString(R.string.string_service))

                var lastUrl ="https://api.payvendor.example/wap_pay/privacy/app/en/service.html?soft_name=Image%20to%20Text%20(OCR)"
                
                intent.putExtra("url", lastUrl)
                startActivity(intent)
            }
        })

        findViewById<TextView>(R.id.privacy_policy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(this@OpenVipActivity, WebActivity::class.java)
                intent.putExtra("web_title", getString(R.string.string_privacy))
                intent.putExtra("url", "https://api.payvendor.example/wap_pay/privacy/app/en/privacy.html?soft_name=Image%20to%20Text%20(OCR)")
                startActivity(intent)
            }
        })

        findViewById<ImageView>(R.id.close_imageview).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closing goes through back navigation, so it behaves the same as pressing back.
                onBackPressed()
            }
        })

        findViewById<LinearLayout>(R.id.oneyear_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checked first, so a device without billing support sees the warning instead of
                // starting a flow.
                if(!GoogleManager.googlePaySupport) {
                    googlePayDontSupportDialog()
                    return
                }

                // If no SKUs have loaded yet, the tap does nothing: no analytics event is sent and
                // no flow starts.
                if(GoogleManager.skuDetailsListSubs!=null && GoogleManager.skuDetailsListSubs!!.size>0){

                    orderid = "556"
                    orderprice = "19.99"
                    run {
                        val map: MutableMap<String, Any> = HashMap()
                        map["price"] = orderprice.toString()
                        map["packageType"] = orderid.toString()
                        map["userID"] = SharedPreferencesUtil.getInstance().getString(Constant.uid)
                        MobclickAgent.onEventObject(this@OpenVipActivity, "google_pay_event", map)
                    }

                    // The oneyear button uses the SKU at index 1 of the list, and the onemonth
                    // button uses index 0.
                    val flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(GoogleManager.skuDetailsListSubs!![1]).build()

                    billingClient.launchBillingFlow(this@OpenVipActivity, flowParams)
                }
            }
        })

        findViewById<LinearLayout>(R.id.onemonth_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(!GoogleManager.googlePaySupport) {
                    googlePayDontSupportDialog()
                    return
                }
                if(GoogleManager.skuDetailsListSubs!=null && GoogleManager.skuDetailsListSubs!!.size>0) {
                    orderid = "557"
                    orderprice = "4.99"
                    run {
                        val map: MutableMap<String, Any> = HashMap()
                        map["price"] = orderprice.toString()
                        map["packageType"] = orderid.toString()
                        map["userID"] = SharedPreferencesUtil.getInstance().getString(Constant.uid)
                        MobclickAgent.onEventObject(this@OpenVipActivity, "google_pay_event", map)
                    }
                    val flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(GoogleManager.skuDetailsListSubs!![0])
                            .build()
                    billingClient.launchBillingFlow(this@OpenVipActivity, flowParams)
                }
            }
        })
    }


    /**
     * The dialog cannot be cancelled, so the user must press the positive button. That button only
     * dismisses the dialog, and the activity stays open.
     */
    fun googlePayDontSupportDialog() {
        var builder = AlertDialog.Builder(this@OpenVipActivity)
        builder.setMessage(R.string.string_warning_message)
        builder.setTitle(R.string.string_warning_title)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.string_submit,
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })

        var alert = builder.create()
        alert.show()

    }

    /**
     * Receives the server reply to paygooglesubscribe. Only code 10000 leads further; any other
     * code is ignored with no event posted, while a transport error posts UpdataVipDataFail.
     */
    inner  class AfterPayNotiServer: io.reactivex.Observer<BaseData> {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(baseData: BaseData) {
            if(baseData.code == 10000){

                // A second request refreshes the VIP data, and its result decides which
                // OpenVipInform event is posted.
                LoginManager.getVipDataQuickly(object :io.reactivex.Observer<LoginDataQuickly>{
                    override fun onSubscribe(d: Disposable) {
                        Log.e("devlog","")
                    }

                    override fun onNext(baseData: LoginDataQuickly) {
                        if(baseData.code == 10000){
                            // With a non-empty vip list, the first entry's auth_type and
                            // auth_value are stored as strings and UpdataVipDataSuccess is posted.
                            // The return then skips the fallback below.
                            if(baseData.userinfo.vip!=null){
                                var vip = baseData.userinfo.vip
                                if(vip!=null && vip.size>0){
                                    SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin,true)
                                    SharedPreferencesUtil.getInstance().setString(Constant.isAuth,""+baseData.userinfo.vip[0].auth_type)
                                    SharedPreferencesUtil.getInstance().setString(Constant.authValue,""+baseData.userinfo.vip[0].auth_value)
                                    EventBus.getDefault().post(Constant.OpenVipInform.UpdataVipDataSuccess)
                                    return
                                }
                            }

                            // Reached when vip is null or empty: the user is still marked logged
                            // in, but both auth fields are reset to "0" and the fail event is
                            // posted.
                            SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin,true)
                            SharedPreferencesUtil.getInstance().setString(Constant.isAuth,"0")
                            SharedPreferencesUtil.getInstance().setString(Constant.authValue,"0")
                            EventBus.getDefault().post(Constant.OpenVipInform.UpdataVipDataFail)

                        }else {

                            // A reply code other than 10000 clears the auth fields the same way
                            // but leaves the isLogin flag untouched.
                            SharedPreferencesUtil.getInstance().setString(Constant.isAuth,"0")
                            SharedPreferencesUtil.getInstance().setString(Constant.authValue,"0")
                            EventBus.getDefault().post(Constant.OpenVipInform.UpdataVipDataFail)

                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e("devlog","")
                        // An error in the VIP lookup posts the same fail event as a failed lookup,
                        // so listeners always get an outcome.
                        EventBus.getDefault().post(Constant.OpenVipInform.UpdataVipDataFail)
                    }

                    override fun onComplete() {
                        Log.e("devlog","")
                    }

                })


            }
        }

        override fun onError(e: Throwable) {
            Log.e("","")
            // Errors from the payment request also post UpdataVipDataFail, the same event as a
            // failed VIP refresh.
            EventBus.getDefault().post(Constant.OpenVipInform.UpdataVipDataFail)
        }

        override fun onComplete() {
        }

    }


    override fun whenNoInternet() {

    }

}
