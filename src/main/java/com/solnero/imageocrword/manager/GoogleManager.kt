/*
 * Connects to the Play Billing library, loads the monthly and yearly subscription products, and
 * checks the user's active subscriptions against a backend before refreshing the stored membership
 * flags. getAllInformation builds the shared billingClient. Once setup reports OK, it starts
 * getSubPurchasesAndUpdateVip and getSkuDetails, and each of them runs its work on a new thread.
 * When a tradeno is stored, each active purchase is first sent through paygooglesubscribe. After
 * that, or directly when there is no tradeno or no subscription, LoginManager.getVipDataQuickly
 * supplies the membership written to SharedPreferencesUtil under Constant.isLogin, isAuth and
 * authValue. Both query methods read billingClient, so getAllInformation must run first.
 */
package com.solnero.imageocrword.manager

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.garsalix.cadpreview.bean.login.LoginDataQuickly
import com.hd.pdfconverter.api.GooglePayApi
import com.hd.pdfconverter.model.WebBean.BaseData
import com.solnero.androidpdfchanger.util.ProjectUtil
import com.solnero.imageocrword.Constant
import com.solnero.imageocrword.util.SharedPreferencesUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Singleton object, so billingClient, the product lists and googlePaySupport are shared state for
 * the whole process. Background threads and billing callbacks read and write them.
 */
object GoogleManager {
    var TAG = "yang"

    /**
     * Set by getAllInformation and null until then. getSkuDetails checks for null and quietly does
     * nothing, but getSubPurchasesAndUpdateVip dereferences it with !!, so calling that method
     * first throws.
     */
    private var billingClient: BillingClient? = null

    /**
     * Ids sent in the SKU query. Each getSkuDetails run clears and refills the list, so repeated
     * calls send exactly two ids rather than piling up duplicates.
     */
    val subsIDList = ArrayList<String>()

    /**
     * Details from the last successful query. The failure path only clears googlePaySupport, so
     * after a failed query this keeps its previous contents, which start as an empty list.
     */
    var skuDetailsListSubs: List<SkuDetails> = ArrayList()

    /**
     * Compared with purchase.sku to choose the backend goods id and price. Any sku that does not
     * equal this id is treated as the yearly product.
     */
    var subsIdonemonth = "com.solnero.imageocrword.sub.onemonth" //月度会员
    var subsIdoneyear = "com.solnero.imageocrword.sub.oneyear" //年度会员

    /**
     * 查询订阅商品成功时为true，否则为false
     */
    var googlePaySupport = true

    /**
     * The context is cast to PurchasesUpdatedListener and used as the purchase listener, so it
     * must implement that interface or the cast throws ClassCastException. Each call replaces
     * billingClient with a newly built client.
     */
    fun getAllInformation(context: Context) {
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(context as PurchasesUpdatedListener)
            .build()
        if (billingClient != null) {
            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Both queries start only when setup returns OK. With any other code, no
                    // purchases or products are loaded and googlePaySupport keeps its current
                    // value.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        getSubPurchasesAndUpdateVip(context)
                        // The two calls each start their own thread and neither waits for the
                        // other, so purchase checking and the product query can finish in either
                        // order.
                        getSkuDetails()
                    }
                }

                // A dropped connection is not acted on: billingClient stays set and nothing
                // reconnects until getAllInformation is called again.
                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }


    //    获取订阅
    fun getSkuDetails() {
        // Only building and sending the query happens on this thread. querySkuDetailsAsync hands
        // its result to the listener later.
        val thread: Thread = object : Thread() {
            override fun run() {
                subsIDList.clear()
                subsIDList.add(subsIdonemonth)
                subsIDList.add(subsIdoneyear)
                val params =
                    SkuDetailsParams.newBuilder()
                // The query is limited to SkuType.SUBS, so both ids are looked up as subscription
                // products.
                params.setSkusList(subsIDList).setType(BillingClient.SkuType.SUBS)
                if (billingClient != null) {
                    billingClient!!.querySkuDetailsAsync(params.build(),
                        SkuDetailsResponseListener { billingResult, skuDetailsList ->
                            val responseCode = billingResult.responseCode
                            // Success needs both an OK code and a non-null list. An OK reply with
                            // an empty list still counts as support and sets skuDetailsListSubs to
                            // that empty list.
                            if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                googlePaySupport = true
                                skuDetailsListSubs = skuDetailsList
                            } else {
                                // Only the flag changes here. skuDetailsListSubs is left as it
                                // was.
                                googlePaySupport = false
                            }
                        })
                }
            }
        }
        thread.start()
    }

    /**
     * Reads the subscription purchases. For each one it either reports it to the backend and then
     * refreshes VIP data, or refreshes VIP data directly. With no purchases it refreshes once.
     * Example: two subscriptions and a stored tradeno give two paygooglesubscribe calls, and each
     * success is followed by its own getVipDataQuickly.
     */
    fun getSubPurchasesAndUpdateVip(context: Context) {
        val thread: Thread = object : Thread() {
            override fun run() {
                // queryPurchases is the synchronous variant, which is why it runs on this new
                // thread and not on the caller's thread.
                val purchasesResult = billingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
                val billingResult = purchasesResult.billingResult
                // If the purchase query is not OK, nothing is written and all stored membership
                // flags keep their old values.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // tradeno is read once per run, and that same value decides the branch for
                    // every purchase in the loop.
                    val tradeno =
                        SharedPreferencesUtil.getInstance().getString(Constant.tradeno)
                    // Each purchase is handled separately. An empty list goes to the else branch,
                    // which refreshes VIP data once.
                    if (purchasesResult.purchasesList.size > 0) {
                        //有订阅，提交到后台后更新vip权益
                        for (purchase in purchasesResult.purchasesList) {
                            //tradeno不为空
                            if (!TextUtils.isEmpty(tradeno)) {
                                // goods_id and goods_price are what the backend receives for the
                                // matched sku. Example: a sku equal to subsIdonemonth sends 557
                                // and 4.99, while the yearly id or any other sku sends 556 and
                                // 19.99.
                                var goods_id = ""
                                var goods_price = ""
                                if (purchase.sku == subsIdonemonth) {
                                    goods_id = "557"
                                    goods_price = "4.99"
                                } else {
                                    goods_id = "556"
                                    goods_price = "19.99"
                                }
                                // The purchase JSON and its signature are passed unchanged as the
                                // apple_receipt and signature arguments of paygooglesubscribe.
                                val apple_receipt = purchase.originalJson
                                val signature = purchase.signature
                                // paygooglesubscribe delivers on AndroidSchedulers.mainThread(),
                                // so this observer and the VIP refresh nested inside it start on
                                // the main thread, not on the worker thread.
                                paygooglesubscribe(
                                    context,
                                    goods_id,
                                    goods_price,
                                    apple_receipt,
                                    signature,
                                    object : Observer<BaseData> {
                                        override fun onSubscribe(d: Disposable) {}
                                        override fun onNext(baseData: BaseData) {
                                            // Only a backend code of 10000 triggers the VIP
                                            // refresh. Any other code leaves the stored flags
                                            // unchanged for this purchase.
                                            if (baseData.code == 10000) {

                                                //更新vip权益
                                                LoginManager.getVipDataQuickly(object :
                                                    Observer<LoginDataQuickly> {
                                                    override fun onSubscribe(d: Disposable) {
                                                        Log.e("yang","")
                                                    }

                                                    override fun onNext(loginData: LoginDataQuickly) {
                                                        // Only a reply with code 10000 leads to reading the
                                                        // vip list. Any other code resets the stored
                                                        // membership values.
                                                        if (loginData.code == 10000) { //返回正常
                                                            // Only the first vip entry is used. A null or empty
                                                            // list goes to the ordinary-user branch, which
                                                            // stores 0 and 0.
                                                            if (loginData.userinfo.vip != null && loginData.userinfo.vip != null && loginData.userinfo.vip!!.size > 0) {
                                                                // Membership counts as active when auth_value is
                                                                // greater than ProjectUtil.serverTime, so both must
                                                                // use the same time scale. Example: auth_value 2000
                                                                // against serverTime 1500 stores auth_type and 2000,
                                                                // while 1500 against 1500 stores 0 and 0.
                                                                if (loginData.userinfo.vip[0].auth_value > ProjectUtil.serverTime
                                                                ) {
                                                                    //会员在有效期内
                                                                    SharedPreferencesUtil
                                                                        .getInstance()
                                                                        .setBoolean(
                                                                            Constant.isLogin,
                                                                            true
                                                                        )
                                                                    // auth_type is stored as a string. The leading empty
                                                                    // string only forces string concatenation.
                                                                    SharedPreferencesUtil
                                                                        .getInstance()
                                                                        .setString(
                                                                            Constant.isAuth,
                                                                            "" +
                                                                                    loginData.userinfo.vip[0].auth_type
                                                                                        .toString()
                                                                        )
                                                                    // The expiry value is stored as a string, so readers
                                                                    // must parse it back before comparing it with
                                                                    // serverTime.
                                                                    SharedPreferencesUtil
                                                                        .getInstance()
                                                                        .setString(
                                                                            Constant.authValue,
                                                                            loginData.userinfo.vip[0].auth_value.toString()
                                                                        )
                                                                } else {
                                                                    //普通用户
                                                                    SharedPreferencesUtil
                                                                        .getInstance()
                                                                        .setBoolean(
                                                                            Constant.isLogin,
                                                                            true
                                                                        )
                                                                    // An expired membership still sets isLogin to true
                                                                    // but resets isAuth and authValue to 0, the same
                                                                    // result as an empty vip list.
                                                                    SharedPreferencesUtil
                                                                        .getInstance()
                                                                        .setString(
                                                                            Constant.isAuth,
                                                                            "0"
                                                                        )
                                                                    SharedPreferencesUtil
                                                                        .getInstance()
                                                                        .setString(
                                                                            Constant.authValue,
                                                                            "0"
                                                                        )
                                                                }
                                                            } else {
                                                                //普通用户
                                                                SharedPreferencesUtil
                                                                    .getInstance()
                                                                    .setBoolean(
                                                                        Constant.isLogin,
                                                                        true
                                                                    )
                                                                SharedPreferencesUtil.getInstance()
                                                                    .setString(
                                                                        Constant.isAuth,
                                                                        "0"
                                                                    )
                                                                SharedPreferencesUtil.getInstance()
                                                                    .setString(
                                                                        Constant.authValue,
                                                                        "0"
                                                                    )
                                                            }
                                                        } else {
                                                            //普通用户
                                                            SharedPreferencesUtil.getInstance()
                                                                .setString(Constant.isAuth, "0")
                                                            // On a reply other than 10000, isAuth and authValue
                                                            // go to 0 but isLogin is not written, so it keeps
                                                            // whatever value was stored before.
                                                            SharedPreferencesUtil.getInstance()
                                                                .setString(
                                                                    Constant.authValue,
                                                                    "0"
                                                                )
                                                        }
                                                    }

                                                    // Errors are only logged. The stored membership
                                                    // flags keep their previous values.
                                                    override fun onError(e: Throwable) {
                                                        Log.e("yang","")
                                                    }

                                                    override fun onComplete() {
                                                        Log.e("yang","")
                                                    }
                                                })
                                            }
                                        }

                                        // A failed report skips the VIP refresh entirely for this
                                        // purchase, so the stored flags are not touched.
                                        override fun onError(e: Throwable) {
                                            Log.e("", "")
                                        }

                                        override fun onComplete() {}
                                    })
                            } else {
                                // (tradeno 为空)
                                //更新vip权益
                                LoginManager.getVipDataQuickly(object :
                                    Observer<LoginDataQuickly> {
                                    // Without a tradeno the purchase is not reported. VIP data is
                                    // refreshed once for each purchase, with the same handling as
                                    // after a successful report, so several purchases mean several
                                    // identical refreshes.
                                    override fun onSubscribe(d: Disposable) {
                                        Log.e("yang","")
                                    }

                                    override fun onNext(loginData: LoginDataQuickly) {
                                        // Same decision as the reported-purchase path: an active
                                        // first vip entry stores its type and expiry, and anything
                                        // else stores 0 and 0.
                                        if (loginData.code == 10000) { //返回正常
                                            if (loginData.userinfo.vip != null && loginData.userinfo.vip != null && loginData.userinfo.vip!!.size > 0) {
                                                if (loginData.userinfo.vip[0].auth_value > ProjectUtil.serverTime
                                                ) {
                                                    //会员在有效期内
                                                    SharedPreferencesUtil.getInstance()
                                                        .setBoolean(Constant.isLogin, true)
                                                    SharedPreferencesUtil.getInstance()
                                                        .setString(
                                                            Constant.isAuth,
                                                            "" +
                                                                    loginData.userinfo.vip[0].auth_type.toString()
                                                        )
                                                    SharedPreferencesUtil.getInstance()
                                                        .setString(
                                                            Constant.authValue,
                                                            loginData.userinfo.vip[0].auth_value.toString()
                                                        )
                                                } else {
                                                    //普通用户
                                                    SharedPreferencesUtil.getInstance()
                                                        .setBoolean(Constant.isLogin, true)
                                                    SharedPreferencesUtil.getInstance()
                                                        .setString(Constant.isAuth, "0")
                                                    SharedPreferencesUtil.getInstance()
                                                        .setString(Constant.authValue, "0")
                                                }
                                            } else {
                                                //普通用户
                                                SharedPreferencesUtil.getInstance()
                                                    .setBoolean(Constant.isLogin, true)
                                                SharedPreferencesUtil.getInstance()
                                                    .setString(Constant.isAuth, "0")
                                                SharedPreferencesUtil.getInstance()
                                                    .setString(Constant.authValue, "0")
                                            }
                                        } else {
                                            //普通用户
                                            SharedPreferencesUtil.getInstance()
                                                .setString(Constant.isAuth, "0")
                                            // As in the other paths, a reply other than 10000
                                            // leaves isLogin untouched and only resets the two
                                            // membership strings.
                                            SharedPreferencesUtil.getInstance()
                                                .setString(Constant.authValue, "0")
                                        }
                                    }

                                    override fun onError(e: Throwable) {
                                        Log.e("yang","")
                                    }

                                    override fun onComplete() {
                                        Log.e("yang","")
                                    }
                                })
                            }
                        }
                    } else {
                        //当前没有订阅
                        //更新vip权益
                        LoginManager.getVipDataQuickly(object : Observer<LoginDataQuickly> {
                            // Having no subscription on the device does not clear membership by
                            // itself. The backend reply alone decides, so an unexpired vip entry
                            // is still stored as active.
                            override fun onSubscribe(d: Disposable) {
                                Log.e("yang","")
                            }

                            override fun onNext(loginData: LoginDataQuickly) {
                                if (loginData.code == 10000) { //返回正常
                                    if (loginData.userinfo.vip != null && loginData.userinfo.vip != null && loginData.userinfo.vip!!.size > 0) {
                                        // The same expiry rule applies: only auth_value greater
                                        // than serverTime keeps the membership, and equal values
                                        // count as expired.
                                        if (loginData.userinfo.vip[0].auth_value > ProjectUtil.serverTime
                                        ) {
                                            //会员在有效期内
                                            SharedPreferencesUtil.getInstance()
                                                .setBoolean(Constant.isLogin, true)
                                            SharedPreferencesUtil.getInstance()
                                                .setString(
                                                    Constant.isAuth,
                                                    "" +
                                                            loginData.userinfo.vip[0].auth_type.toString()
                                                )
                                            SharedPreferencesUtil.getInstance()
                                                .setString(
                                                    Constant.authValue,
                                                    loginData.userinfo.vip[0].auth_value.toString()
                                                )
                                        } else {
                                            //普通用户
                                            SharedPreferencesUtil.getInstance()
                                                .setBoolean(Constant.isLogin, true)
                                            SharedPreferencesUtil.getInstance()
                                                .setString(Constant.isAuth, "0")
                                            SharedPreferencesUtil.getInstance()
                                                .setString(Constant.authValue, "0")
                                        }
                                    } else {
                                        //普通用户
                                        SharedPreferencesUtil.getInstance()
                                            .setBoolean(Constant.isLogin, true)
                                        SharedPreferencesUtil.getInstance()
                                            .setString(Constant.isAuth, "0")
                                        SharedPreferencesUtil.getInstance()
                                            .setString(Constant.authValue, "0")
                                    }
                                } else {
                                    //普通用户
                                    SharedPreferencesUtil.getInstance()
                                        .setString(Constant.isAuth, "0")
                                    SharedPreferencesUtil.getInstance()
                                        .setString(Constant.authValue, "0")
                                }
                            }

                            // Errors are only logged, so a failed refresh leaves every stored flag
                            // as it was.
                            override fun onError(e: Throwable) {
                                Log.e("yang","")
                            }

                            override fun onComplete() {
                                Log.e("yang","")
                            }
                        })
                    }
                }
            }
        }
        // start returns at once, so callers get no signal when the check or the flag writes
        // finish.
        thread.start()
    }

    /**
     * 设备普通商品支付接口
     */
    fun paygoogleinner(
        context: Context,
        orderid: String,
        orderprice: String,
        currencycode: String,
        tradeno: String,
        observer: Observer<BaseData>
    ) {
        // Each call creates a new GooglePayApi. The request runs on a new thread and the caller's
        // observer receives the result on the main thread.
        val api = GooglePayApi()
        api.paygoogleinner(context, orderid, orderprice, currencycode, tradeno)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    /**
     * 订阅接口
     */
    fun paygooglesubscribe(
        context: Context,
        orderid: String,
        orderprice: String,
        apple_receipt: String,
        signature: String,
        observer: Observer<BaseData>
    ) {
        // Called from getSubPurchasesAndUpdateVip once per purchase when a tradeno is stored. The
        // observer passed in decides whether the VIP refresh follows, and it gets results on the
        // main thread.
        val api = GooglePayApi()
        api.paygooglesubscribe(context, orderid, orderprice, apple_receipt, signature)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }
}
