/*
 * Renders the account page from stored login and VIP values, and routes taps to VIP purchase,
 * feedback, terms and privacy pages. onCreate registers with the default EventBus so Event can
 * receive OpenVipInform posts, and onDestroy unregisters. initLoginData reads
 * SharedPreferencesUtil and picks one of three states: logged out, logged in without VIP, or
 * logged in as VIP. An UpdataVipDataSuccess event reruns initLoginData, so the page reflects newly
 * stored values without being recreated. The web-page handlers check the network, then choose
 * content by comparing the string_language resource with "Chinese".
 */
package com.solnero.imageocrword.activity.Mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.solnero.androidpdfchanger.util.ProjectUtil
import com.solnero.imageocrword.Constant
import com.solnero.imageocrword.R
import com.solnero.imageocrword.activity.BaseActivity
import com.solnero.imageocrword.util.SharedPreferencesUtil
import kotlinx.android.synthetic.main.activity_mine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineActivity : BaseActivity() {

    override var MobPageTag: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine)
        // Registration has to be paired with the unregister in onDestroy, or the default bus keeps
        // a reference to the destroyed activity and keeps delivering events to it.
        EventBus.getDefault().register(this)
        initData()
        setListener()
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from arriving while the activity is
        // being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun initData() {
        MobPageTag = getString(R.string.string_mine_activity_mob_key)

        head_title.text = getString(R.string.string_mine_title)

        initLoginData()
    }

    fun initLoginData() {
        // Every branch resets openvip_contain, first_line, feedback_contain's top margin and the
        // two name views, so a rerun from Event overwrites whatever the previous state set.
        var isLogin = SharedPreferencesUtil.getInstance().getBoolean(Constant.isLogin)
        if (isLogin) {
            // ?.let skips a view when its synthetic property is null, while views used directly,
            // such as openvip_contain, would throw a null-pointer exception instead.
            mine_id?.let {
                // Fills the string_mine_id template with the uid kept in preferences.
                it.text = String.format(getString(R.string.string_mine_id), SharedPreferencesUtil.getInstance().getString(Constant.uid))
            }

            mine_id?.let {
                it.visibility = View.VISIBLE
            }

            // Hidden by default for logged-in users; only the VIP branch below shows it again.
            mine_vip_date?.let {
                it.visibility = View.GONE
            }

            var isAuth = SharedPreferencesUtil.getInstance().getString(Constant.isAuth)
            // "1" marks a VIP account
            if (isAuth == "1") {
                openvip_textview.text = getString(R.string.string_openvip2)
                openvip_contain.visibility = View.GONE
                first_line.visibility = View.GONE

                // The cast requires LinearLayout.LayoutParams. With openvip_contain and first_line
                // hidden, this row gets a dp_40 top margin, which the other two branches set back
                // to 0.
                val feedbackContainLayoutParams = feedback_contain.layoutParams as LinearLayout.LayoutParams
                feedbackContainLayoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.dp_40)
                // Assigning the params back makes the view request a new layout; changing the
                // object alone would not re-measure it.
                feedback_contain.layoutParams = feedbackContainLayoutParams


                // Only the VIP branch adds this left padding; the non-VIP branch sets it back to
                // zero.
                mine_name.setPadding(resources.getDimensionPixelOffset(R.dimen.dp_10), 0, 0, 0)

                mine_name_vip.visibility = View.VISIBLE
                mine_name.visibility = View.GONE
                mine_name_vip.text = getString(R.string.string_vip_name)
                vip_icon?.let {
                    it.visibility = View.VISIBLE
                }
                mine_vip_date?.let {
                    // The stored authValue goes to ProjectUtil.timeStamp2Date with the pattern
                    // yyyy-MM-dd, and the result fills the string_mine_vip_date template.
                    it.text = String.format(getString(R.string.string_mine_vip_date), ProjectUtil.timeStamp2Date(SharedPreferencesUtil.getInstance().getString(Constant.authValue), "yyyy-MM-dd"))
                }
                mine_vip_date?.let {
                    it.visibility = View.VISIBLE
                }
            } else {
                openvip_contain.visibility = View.VISIBLE
                first_line.visibility = View.VISIBLE

                val feedbackContainLayoutParams = feedback_contain.layoutParams as LinearLayout.LayoutParams
                feedbackContainLayoutParams.topMargin = 0
                feedback_contain.layoutParams = feedbackContainLayoutParams


                openvip_textview.text = getString(R.string.string_openvip)

                mine_name.setPadding(0, 0, 0, 0)

                mine_name_vip.visibility = View.GONE
                mine_name.visibility = View.VISIBLE
                mine_name.text = getString(R.string.string_normal_name)
                vip_icon?.let {
                    it.visibility = View.GONE
                }
                mine_vip_date?.let {
                    it.visibility = View.GONE
                }
            }
        } else {
            // Logged-out state: the VIP row and divider are shown and the name view carries the
            // login prompt text.
            openvip_contain.visibility = View.VISIBLE

            val feedbackContainLayoutParams = feedback_contain.layoutParams as LinearLayout.LayoutParams
            feedbackContainLayoutParams.topMargin = 0
            feedback_contain.layoutParams = feedbackContainLayoutParams

            first_line.visibility = View.VISIBLE
            openvip_textview.text = getString(R.string.string_openvip)
            mine_name?.let {
                it.text = getString(R.string.string_mine_login)
            }
            mine_name?.let {
                it.visibility = View.VISIBLE
            }
            mine_name_vip.visibility = View.GONE
            mine_id?.let {
                it.visibility = View.GONE
            }
            mine_vip_date?.let {
                it.visibility = View.GONE
            }
            vip_icon.visibility = View.GONE
            // head_right_textview is hidden only here; the logged-in branches leave its visibility
            // unchanged.
            head_right_textview.visibility = View.GONE
        }
    }

    fun setListener() {
        // Unlike the other rows, this one opens OpenVipActivity without the fast-click or network
        // checks.
        openvip_contain.setOnClickListener {
            startActivity(Intent(this, OpenVipActivity::class.java))
        }

        feedback_contain.setOnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                // When offline, the base class's no-internet dialog is shown and nothing is
                // opened.
                if(!ProjectUtil.isNetworkAvaliable(this)){
                    showNoInternetDialog()
                }else{
                    // With the Chinese resources, feedback opens in WebActivity using the
                    // web_title and url extras; every other language opens the native
                    // FeedbackActivity.
                    if (getString(R.string.string_language) == "Chinese") {
                        val intent = Intent(this@MineActivity, WebActivity::class.java)
                        intent.putExtra("web_title", getString(R.string.string_feedback))
                        intent.putExtra("url", "https://portal.vendor-one.example/feedback")
                        startActivity(intent)
                    } else {
                        startActivity(Intent(this, FeedbackActivity::class.java))
                    }
                }
            }
        }

        service_contain.setOnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                if(!ProjectUtil.isNetworkAvaliable(this)){
                    showNoInternetDialog()
                }else{
                    // Both languages open WebActivity with the same title and differ only in the
                    // url extra; the English address carries a soft_name query parameter.
                    if (getString(R.string.string_language) == "Chinese") {
                        val intent = Intent(this@MineActivity, WebActivity::class.java)
                        intent.putExtra("web_title", getString(R.string.string_service))
                        intent.putExtra("url", "https://legal.vendor-two.example/wap_pay/privacy/app/zh/use-common.html")
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@MineActivity, WebActivity::class.java)
                        intent.putExtra("web_title", getString(R.string.string_service))
                        intent.putExtra("url", "https://legal.vendor-two.example/wap_pay/privacy/app/en/service.html?soft_name=Image%20to%20Text%20(OCR)")
                        startActivity(intent)
                    }
                }
            }
        }

        privacy_contain.setOnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                if(!ProjectUtil.isNetworkAvaliable(this)){
                    showNoInternetDialog()
                }else{
                    // Follows the same pattern as the terms row: the page is chosen by language,
                    // and offline taps only show the dialog.
                    if (getString(R.string.string_language) == "Chinese") {
                        val intent = Intent(this@MineActivity, WebActivity::class.java)
                        intent.putExtra("web_title", getString(R.string.string_privacy))
                        intent.putExtra("url", "https://legal.vendor-two.example/wap_pay/privacy/app/zh/privacy.html")
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@MineActivity, WebActivity::class.java)
                        intent.putExtra("web_title", getString(R.string.string_privacy))
                        intent.putExtra("url", "https://legal.vendor-two.example/wap_pay/privacy/app/en/privacy.html?soft_name=Image%20to%20Text%20(OCR)")
                        startActivity(intent)
                    }
                }
            }
        }

        head_back.setOnClickListener {
            onBackPressed()
        }
    }

    override fun whenhaveInternet() {
        super.whenhaveInternet()
    }

    override fun whenStatusBarTranslucent() {
        // Sizes the placeholder to the height from ProjectUtil.getStateBar, in the same way as
        // FeedbackActivity.
        status_bar.visibility = View.VISIBLE
        var layoutParams = status_bar.layoutParams
        layoutParams.height = ProjectUtil.getStateBar(this)
        status_bar.layoutParams = layoutParams
    }

    override fun whenNoInternet() {
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which initLoginData needs because it
     * changes views, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun Event(openVipInform: Constant.OpenVipInform) {

        when (openVipInform) {
            Constant.OpenVipInform.UpdataVipDataSuccess -> {
                initLoginData()
            }
            // A failed VIP update leaves the page as it was.
            Constant.OpenVipInform.UpdataVipDataFail -> {}
        }

    }
}
