/*
 * Runs the launch screen: it asks for camera and storage permission, and once they are granted it
 * records the screen size, schedules a one-second delayed move to the next screen, makes two cache
 * directories and starts a chain of network calls. The chain fetches server time and stores its
 * offset from the local clock, then registers a virtual account and copies its user and VIP fields
 * into SharedPreferences, or clears them when the returned code is not 10000. The delayed move
 * goes through a Handler that holds the activity weakly and opens GuideActivity or MainActivity
 * depending on a stored flag. If permission is denied, a dialog whose close control exits the app
 * is shown instead.
 */
package com.solnero.imageocrword.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.garsalix.pdfchanger.listener.OnClickListener
import com.hd.pdfconverter.model.WebBean.UtcTime
import com.solnero.cadpreview.bean.login.LoginData
import com.solnero.imageocrword.AppApplication
import com.solnero.imageocrword.Constant
import com.solnero.imageocrword.R
import com.solnero.imageocrword.manager.ActivityManager
import com.solnero.imageocrword.manager.GoogleManager
import com.solnero.imageocrword.manager.LoginManager
import com.solnero.imageocrword.util.SharedPreferencesUtil
import com.solnero.permissionmanager.PermissionListener
import com.solnero.permissionmanager.PermissionUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.lang.ref.WeakReference

/**
 * Acts as its own permission callback, so onGranted and onDenied decide whether the app moves on
 * or stops here; the click and purchase callbacks are implemented empty.
 */
class SplashActivity : BaseActivity(), PermissionListener,
    OnClickListener, PurchasesUpdatedListener {
    /**
     * Created during construction, so the Handler is bound to the main thread's looper and its
     * delayed message runs on the UI thread.
     */
    private val myHandler: MyHandler = MyHandler(this)
    /**
     * Filled in initData from a string resource; it stays empty until then.
     */
    override var MobPageTag: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        initData()
    }

    /**
     * Starts the flow: the permission result, not onCreate, triggers everything else.
     */
    fun initData() {
        MobPageTag = getString(R.string.string_splash_activity_mob_key)
        // This activity is passed as the listener, so one of onGranted, onDenied or
        // onShouldShowRationale receives the outcome.
        PermissionUtil(this).requestMultiPermissions(
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), this
        )
    }


    /**
     * Kept as a nested, non-inner class so that only the WeakReference below ties it to the
     * activity, and a pending message cannot keep a closed activity alive.
     */
    class MyHandler : Handler { //内部类在使用mActivity时,会持有外部类的引用,只要生命周期比外部类久,就容易造成内存泄露
        //静态的内部类,改动成弱连接,不会持有外部类引用
        var mActivity: WeakReference<SplashActivity>? = null

        /**
         * The no-argument constructor leaves mActivity null, in which case handleMessage changes
         * only the guide flag and never starts or finishes an activity.
         */
        constructor()
        constructor(activity: SplashActivity) : this() {
            mActivity = WeakReference<SplashActivity>(activity)
        }

        /**
         * Only message 1, posted by onGranted after one second, does anything; any other what
         * value is ignored.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // Reads whether the guide should still be shown; it counts as a first run
                    // until the flag is written false below.
                    val isGuideShow =
                        SharedPreferencesUtil.getInstance()
                            .isShowGuideActivity(Constant.isGuideActivityShow)
                    if (isGuideShow) {
                        //第一次打开软件
                        if (mActivity != null && mActivity!!.get() != null) {
                            mActivity!!.get()!!
                                .startActivity(Intent(mActivity!!.get(), GuideActivity::class.java))
                        }
                        // Written false even when the weak reference is cleared, so the guide is
                        // offered at most once, on the first launch that reaches this point.
                        SharedPreferencesUtil.getInstance()
                            .setBoolean(Constant.isGuideActivityShow, false)
                        // The activity is finished after starting the next screen, so Back does
                        // not return to the splash.
                        if (mActivity != null && mActivity!!.get() != null) {
                            mActivity!!.get()!!.finish()
                        }
                    } else {
                        // Later launches skip the guide and go straight to MainActivity; each step
                        // rechecks the weak reference because it may have been cleared.
                        if (mActivity != null && mActivity!!.get() != null) {
                            mActivity!!.get()!!.startActivity(
                                Intent(
                                    mActivity!!.get(),
                                    MainActivity::class.java
                                )
                            )
                        }
                        if (mActivity != null && mActivity!!.get() != null) {
                            mActivity!!.get()!!.finish()
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun whenNoInternet() {
    }

    override fun whenhaveInternet() {
    }

    /**
     * Runs only after both permissions are granted; everything here, including the move to the
     * next screen, depends on that.
     */
    override fun onGranted() {
        val point = Point()
        // Stores the display size in pixels on the application object for other screens; the null
        // checks skip it if the application instance is not yet set.
        windowManager.defaultDisplay.getSize(point)
        if (AppApplication.instance() != null) {
            AppApplication.instance()!!.screenWidth = point.x
        }
        if (AppApplication.instance() != null) {
            AppApplication.instance()!!.screenHeigh = point.y
        }
        // Navigation is fixed at one second and does not wait for the network calls below, whose
        // callbacks may arrive after this activity has finished.
        myHandler.sendEmptyMessageDelayed(1, 1000L)
        // Both cache directories are created up front if missing; the paths come from Constant.
        var file = File(Constant.targetFileCache)
        if (!file.exists()) {
            file.mkdirs()
        }
        file = File(Constant.sourceFileCache)
        if (!file.exists()) {
            file.mkdirs()
        }
        // Server time is fetched first; the account registration is started only from its success
        // branch, so both calls run strictly in that order.
        LoginManager.getutctime(this,
            object : Observer<UtcTime> {
                override fun onSubscribe(d: Disposable) {
                    Log.e("yang", "")
                }

                override fun onNext(utcTime: UtcTime) {
                    // Only code 10000 counts as success; any other code stores a zero offset
                    // instead.
                    if (utcTime.code == 10000) {
                        if (AppApplication.instance() != null) {
                            AppApplication.instance()!!.isRefreshServerTime = true
                        }
                        // Saves server time minus local time in milliseconds, after converting the
                        // seconds to milliseconds; for example utctime 2000 with a local clock of
                        // 1,999,000 stores 1000.
                        SharedPreferencesUtil.getInstance().setLong(Constant.timeDifferential,
                            utcTime.utctime * 1000 - System.currentTimeMillis())
                        // Uses the application context for the request, while the results are
                        // still written through the activity-scoped code in the callbacks.
                        LoginManager.getVirtualactregister(AppApplication.instance()!!.applicationContext,
                            object : Observer<LoginData> {
                                override fun onSubscribe(d: Disposable) {}
                                override fun onNext(loginData: LoginData) {
                                    // On code 10000 the returned account becomes the current
                                    // login, both in LoginManager and in the stored preferences.
                                    if (loginData.code == 10000) {
                                        if (AppApplication.instance() != null) {
                                            AppApplication.instance()!!.isRefreshToken = true
                                        }
                                        LoginManager.loginData = loginData
                                        SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin,
                                            true)
                                        SharedPreferencesUtil.getInstance()
                                            .setString(Constant.phoneNum,
                                                loginData.userinfo.username)
                                        SharedPreferencesUtil.getInstance().setString(Constant.token,
                                            loginData.userinfo.usertoken)
                                        SharedPreferencesUtil.getInstance().setString(Constant.uid,
                                            loginData.userinfo.uid)
                                        // Nickname and avatar are saved only when non-empty, so
                                        // earlier stored values stay when the server returns
                                        // blanks.
                                        if (!TextUtils.isEmpty(loginData.userinfo.nickname)) {
                                            SharedPreferencesUtil.getInstance()
                                                .setString(Constant.nicename,
                                                    loginData.userinfo.nickname)
                                        }
                                        if (!TextUtils.isEmpty(loginData.userinfo.head_portrait)) {
                                            SharedPreferencesUtil.getInstance()
                                                .setString(Constant.headimgurl,
                                                    loginData.userinfo.head_portrait)
                                        }
                                        // Only the first VIP entry is used; its auth type and
                                        // value are saved as strings.
                                        val vip = loginData.userinfo.vip
                                        if (vip!!.size > 0) {
                                            SharedPreferencesUtil.getInstance()
                                                .setString(Constant.isAuth,
                                                    loginData.userinfo.vip[0].auth_type.toString() + "")
                                            SharedPreferencesUtil.getInstance()
                                                .setString(Constant.authValue,
                                                    loginData.userinfo.vip[0].auth_value.toString() + "")
                                        } else {
                                            // An empty VIP list is saved as "0" for both auth type
                                            // and auth value.
                                            SharedPreferencesUtil.getInstance()
                                                .setString(Constant.isAuth, "0")
                                            SharedPreferencesUtil.getInstance()
                                                .setString(Constant.authValue, "0")
                                        }
                                        // Runs only after a successful registration, with this
                                        // activity passed as context.
                                        GoogleManager.getAllInformation(this@SplashActivity)
                                    } else {
                                        // Any other code logs the user out locally by clearing
                                        // every stored login field; the auth type is reset to "0"
                                        // and the auth value to an empty string.
                                        SharedPreferencesUtil.getInstance()
                                            .setBoolean(Constant.isLogin, false)
                                        SharedPreferencesUtil.getInstance()
                                            .setString(Constant.loginType, "")
                                        SharedPreferencesUtil.getInstance()
                                            .setString(Constant.phoneNum, "")
                                        SharedPreferencesUtil.getInstance()
                                            .setString(Constant.isAuth, "0")
                                        SharedPreferencesUtil.getInstance()
                                            .setString(Constant.token, "")
                                        SharedPreferencesUtil.getInstance()
                                            .setString(Constant.authValue, "")
                                        SharedPreferencesUtil.getInstance()
                                            .setString(Constant.phoneNum, "")
                                        SharedPreferencesUtil.getInstance()
                                            .setString(Constant.uid, "")
                                        SharedPreferencesUtil.getInstance()
                                            .setString(Constant.nicename, "")
                                        SharedPreferencesUtil.getInstance()
                                            .setString(Constant.headimgurl, "")
                                        // The server message is shown as a toast for every failure
                                        // code except these three, which fail silently.
                                        if (loginData.code != 18018 && loginData.code != 18019 && loginData.code != 19004) {
                                            Toast.makeText(this@SplashActivity,
                                                loginData.message,
                                                Toast.LENGTH_LONG).show()
                                        }
                                    }
                                }

                                // A failed registration request only logs, leaving whatever login
                                // state was stored before.
                                override fun onError(e: Throwable) {
                                    Log.e("yang", "")
                                }

                                override fun onComplete() {}
                            })
                    } else {
                        // A non-success time response resets the offset to zero, so the local
                        // clock is used as is.
                        SharedPreferencesUtil.getInstance().setLong(Constant.timeDifferential, 0)
                    }
                }

                // On a network error the time call logs only; no offset is written and
                // registration is never attempted.
                override fun onError(e: Throwable) {
                    Log.e("yang", "")
                }

                override fun onComplete() {
                    Log.e("yang", "")
                }
            })
    }

    override fun whenStatusBarTranslucent() {
    }

    /**
     * Any denied permission stops the launch: no delayed message is sent, so the app only shows
     * the exit dialog.
     */
    override fun onDenied(deniedPermission: List<String>?) {
        showEmptyDialog()
    }

    /**
     * Does nothing; no rationale is shown here.
     */
    override fun onShouldShowRationale(deniedPermission: List<String>?) {
    }

    /**
     * Shows a centred, wrap-content dialog from the permission_denied_layout layout.
     */
    fun showEmptyDialog() {
        val dialog = Dialog(this, R.style.ActionSheetDialogStyle)
        //初始化视图
        val contentView = LayoutInflater.from(this).inflate(R.layout.permission_denied_layout, null)
        val mTVC = contentView.findViewById<TextView>(R.id.empty_close)
        // Closing the dialog exits the whole app through ActivityManager.
        mTVC.setOnClickListener {
            dialog.dismiss()
            ActivityManager.exitApp()
        }
        dialog.setContentView(contentView)
        val dialogWindow = dialog.window!!
        dialogWindow.setGravity(Gravity.CENTER)
        // The window attributes are copied, changed and reassigned so the width and height take
        // effect.
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp
        dialog.show()
    }

    /**
     * Required by the implemented interfaces; neither callback does anything on this screen.
     */
    override fun onItemClick(position: Int, view: View) {}
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: List<Purchase>?) {}
}
