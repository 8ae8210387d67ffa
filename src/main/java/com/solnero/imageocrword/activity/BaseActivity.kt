/*
 * Base screen for the app: it sets up a see-through status bar, reports page start and end to the
 * analytics agent, and tracks whether the network is up. On create it registers a connectivity
 * receiver. On resume, and again each time connectivity changes, it calls either whenNoInternet or
 * whenhaveInternet. The default whenhaveInternet first fetches the server time, then registers or
 * logs in a virtual account, and caches the login and VIP state in shared preferences. Flags on
 * the application instance stop these requests once both steps have succeeded.
 */
package com.solnero.imageocrword.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.hd.pdfconverter.model.WebBean.UtcTime
import com.solnero.androidpdfchanger.util.ProjectUtil
import com.solnero.cadpreview.bean.login.LoginData
import com.solnero.imageocrword.AppApplication
import com.solnero.imageocrword.Constant
import com.solnero.imageocrword.R
import com.solnero.imageocrword.manager.ActivityManager
import com.solnero.imageocrword.manager.LoginManager
import com.solnero.imageocrword.util.SharedPreferencesUtil
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

/**
 * Subclasses must provide the analytics page tag and the two hooks. They may replace
 * whenhaveInternet to skip the server sync.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so it must stay a
     * single field rather than be created per call.
     */
    private val receiver = IntentReceiver()

    /**
     * Read in onResume and onPause, so a subclass must give it its final value before onResume
     * runs.
     */
    protected abstract var MobPageTag: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On M and above the layout extends under a transparent status bar, and LAYOUT_STABLE
        // keeps insets steady. Subclasses that call super first can override these flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pre-M devices fall back to the translucent flag, which tints the bar instead of
            // making it fully clear.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        //动态注册广播监听网络状态
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // Connectivity broadcasts are sticky, so the receiver may fire soon after registering.
        // whenhaveInternet can therefore run both here and from onResume.
        registerReceiver(receiver, filter)

        // Paired with removeActivity in onDestroy.
        ActivityManager.addActivity(this)
    }

    fun toast(value: String){
        Toast.makeText(this,value,Toast.LENGTH_SHORT).show()
    }

    /**
     * Takes a string resource id rather than literal text.
     */
    fun toast(value: Int) {
        Toast.makeText(this,value,Toast.LENGTH_SHORT).show()
    }

    /**
     * The network state is checked on every resume, so returning to the screen retries the sync if
     * it has not yet succeeded.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(MobPageTag)
        MobclickAgent.onResume(this)
        if (!ProjectUtil.isNetworkAvaliable(this)) {
            this.whenNoInternet()
        } else {
            this.whenhaveInternet()
        }
        // Runs after the network hook on every resume.
        whenStatusBarTranslucent()
    }

    /**
     * Mirrors the page start and resume calls in onResume, using the same tag.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(MobPageTag)
        MobclickAgent.onPause(this)
    }

    /**
     * Unregisters before super.onDestroy. A missing unregister would leak the receiver, and a
     * second unregister would throw.
     */
    override fun onDestroy() {
        ActivityManager.removeActivity(this)
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    abstract fun whenNoInternet()

    /**
     * Shows a centred, content-sized dialog. The history button opens HistoryActivity and then
     * dismisses the dialog; the close button only dismisses.
     */
    protected fun showNoInternetDialog() {
        val bottomDialog = Dialog(this, R.style.ActionSheetDialogStyle)
        val noInternetDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_no_internet_layout, null)
        val noInternetCloseBtn = noInternetDialogView.findViewById<TextView>(R.id.no_internet_close)
        val noInternetHistoryBtn = noInternetDialogView.findViewById<TextView>(R.id.no_internet_history)
        noInternetCloseBtn.setOnClickListener { bottomDialog.dismiss() }
        noInternetHistoryBtn.setOnClickListener {
            val historyActivityIntent = Intent(this, HistoryActivity::class.java)
            startActivity(historyActivityIntent)
            bottomDialog.dismiss()
        }
        bottomDialog.setContentView(noInternetDialogView)
        val dialogWindow = bottomDialog.window!!
        dialogWindow.setGravity(Gravity.CENTER)
        val lp = dialogWindow.attributes
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp
        bottomDialog.show()
    }

    abstract fun whenStatusBarTranslucent()

    /**
     * Runs the two requests in sequence: the virtual-account request starts only from the success
     * branch of the time request.
     */
    open fun whenhaveInternet() {

        val isRefreshServerTime = AppApplication.instance()!!.isRefreshServerTime

        val isRefreshToken = AppApplication.instance()!!.isRefreshToken

        // The requests are skipped only when both flags are already true. If either step failed,
        // both requests run again.
        if (!isRefreshServerTime || !isRefreshToken) {
            // 获取服务器时间
            LoginManager.getutctime(this, object : Observer<UtcTime> {

                override fun onSubscribe(d: Disposable) {
                    Log.e("dev", "")
                }

                override fun onNext(utcTime: UtcTime) {
                    Log.e("dev", "utcTime " + utcTime.toString())
                    // Only code 10000 is treated as success. Example: if the server returns
                    // utctime 1000 (seconds) and the local clock reads 998000 ms, the stored
                    // difference is 1000×1000 − 998000 = 2000 ms.
                    if (utcTime.code == 10000) {
                        // 记录时间是否获取
                        AppApplication.instance()?.isRefreshServerTime = true

                        // 记录服务器时间与本地时间的差值
                        SharedPreferencesUtil.getInstance().setLong(Constant.timeDifferential, utcTime.utctime * 1000 - System.currentTimeMillis())

                        // Uses the application context, so the request does not hold a reference
                        // to this activity.
                        LoginManager.getVirtualactregister(AppApplication.instance()!!.applicationContext, object : Observer<LoginData> {

                            override fun onSubscribe(d: Disposable) {

                            }

                            override fun onNext(loginData: LoginData) {
                                Log.e("dev", "loginData code " + loginData.code)
                                // On success the flag is set, so later resumes skip both requests.
                                if (loginData.code == 10000) {
                                    // 记录是否刷新了token
                                    AppApplication.instance()?.isRefreshToken = true

                                    // Keeps the login in memory as well as in preferences.
                                    LoginManager.loginData = loginData

                                    SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, true)
                                    SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, loginData.userinfo.username)
                                    SharedPreferencesUtil.getInstance().setString(Constant.token, loginData.userinfo.usertoken)
                                    SharedPreferencesUtil.getInstance().setString(Constant.uid, loginData.userinfo.uid)
                                    // An empty nickname or avatar leaves the previously stored
                                    // value in place.
                                    if (!TextUtils.isEmpty(loginData.userinfo.nickname)) {
                                        SharedPreferencesUtil.getInstance().setString(Constant.nicename, loginData.userinfo.nickname)
                                    }
                                    if (!TextUtils.isEmpty(loginData.userinfo.head_portrait)) {
                                        SharedPreferencesUtil.getInstance().setString(Constant.headimgurl, loginData.userinfo.head_portrait)
                                    }
                                    // Only the first VIP entry is read. Example: nowtime 500 and
                                    // auth_value 400 counts as expired, so isAuth and authValue
                                    // are both stored as "0". With no VIP entries, neither key is
                                    // written.
                                    if (loginData.userinfo.vip != null && loginData.userinfo.vip != null && loginData.userinfo.vip!!.size > 0) {
                                        //判断VIP是否过期
                                        if (loginData.userinfo.nowtime > loginData.userinfo.vip!![0].auth_value) {
                                            //如果auth过期
                                            SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, true)
                                            SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, loginData.userinfo.username)
                                            SharedPreferencesUtil.getInstance().setString(Constant.token, loginData.userinfo.usertoken)
                                            SharedPreferencesUtil.getInstance().setString(Constant.isAuth, "0")
                                            SharedPreferencesUtil.getInstance().setString(Constant.authValue, "0")
                                        } else {
                                            SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, true)
                                            SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, loginData.userinfo.username)
                                            if (!TextUtils.isEmpty(loginData.userinfo.nickname)) {
                                                SharedPreferencesUtil.getInstance().setString(Constant.nicename, loginData.userinfo.nickname)
                                            }
                                            if (!TextUtils.isEmpty(loginData.userinfo.head_portrait)) {
                                                SharedPreferencesUtil.getInstance().setString(
                                                    Constant.headimgurl,
                                                    loginData.userinfo.head_portrait
                                                )
                                            }
                                            SharedPreferencesUtil.getInstance().setString(Constant.token, loginData.userinfo.usertoken)
                                            // isAuth stores the entry's auth_type as a string.
                                            SharedPreferencesUtil.getInstance().setString(
                                                Constant.isAuth,
                                                "" + loginData.userinfo.vip!![0].auth_type.toString()
                                            )
                                            SharedPreferencesUtil.getInstance().setString(
                                                Constant.authValue,
                                                loginData.userinfo.vip!![0].auth_value.toString()
                                            )
                                        }
                                    }
                                    // Posted after every successful login, whether or not VIP data
                                    // was present.
                                    EventBus.getDefault().post(Constant.OpenVipInform.UpdataVipDataSuccess)
                                } else {
                                    //同步用户并登录失败，清登出当前本地登录信息
                                    SharedPreferencesUtil.getInstance().setBoolean(Constant.isLogin, false)
                                    // On any non-success code, the cached login, auth, token, uid
                                    // and profile values are reset. isAuth becomes "0", not empty.
                                    SharedPreferencesUtil.getInstance().setString(Constant.loginType, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.isAuth, "0")
                                    SharedPreferencesUtil.getInstance().setString(Constant.token, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.authValue, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.phoneNum, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.uid, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.nicename, "")
                                    SharedPreferencesUtil.getInstance().setString(Constant.headimgurl, "")
                                    //这几种失败不弹toast
                                    if (loginData.code == 18018 || loginData.code == 18019 || loginData.code == 19004) {
                                        // The local state is still cleared for these three codes,
                                        // but no toast is shown.
                                        return
                                    }
                                    Toast.makeText(this@BaseActivity, loginData.message, Toast.LENGTH_LONG).show()
                                }
                            }

                            // An error is only logged. isRefreshToken stays false, so the next
                            // resume or connectivity change retries both requests.
                            override fun onError(e: Throwable) {
                                Log.e("dev", "getVirtualactregister error")
                            }

                            override fun onComplete() {

                            }

                        })
                    } else {
                        // A non-success time response resets the stored difference to 0 and skips
                        // the login request.
                        SharedPreferencesUtil.getInstance().setLong(Constant.timeDifferential, 0L)
                    }
                }

                // Like the inner error handler, this leaves both flags false, so the sync is
                // retried later.
                override fun onError(e: Throwable) {
                    Log.e("dev", "getutctime error")
                }

                override fun onComplete() {
                    Log.e("dev", "")
                }
            })
        }

    }

    /**
     * An inner class, so each broadcast reaches this activity's overridden hooks.
     */
    inner class IntentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (!ProjectUtil.isNetworkAvaliable(this@BaseActivity)) {
                whenNoInternet()
            } else {
                whenhaveInternet()
            }
        }
    }

}
