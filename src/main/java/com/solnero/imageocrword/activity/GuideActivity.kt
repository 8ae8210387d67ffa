/*
 * First-run guide screen. It pages through two full-screen images; on the last page the entry
 * controls appear, and on the first page they are hidden. Entering MainActivity requires the
 * agreement checkbox. The service-agreement and privacy links open WebActivity with a title and a
 * URL chosen by the language string. It replaces the base network and status-bar hooks with empty
 * bodies, so no server sync runs here.
 */
package com.solnero.imageocrword.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.solnero.imageocrword.R
import com.solnero.imageocrword.activity.Mine.WebActivity
import com.solnero.imageocrword.adapter.SplashViewPageAdapter

import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    // Starts empty and is set in initData during onCreate, before the base onResume reads it.
    override var MobPageTag: String = ""

    private var imageIdArray: IntArray? = null
    private var viewList: MutableList<View>? = null
    // One LayoutParams instance is shared by every page ImageView.
    private val params = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs after the base setup, so it replaces the base flags. It adds LIGHT_STATUS_BAR for
        // dark status icons and drops LAYOUT_STABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // Must come before initData and setListener, because those use the synthetic view
        // references from this layout.
        setContentView(R.layout.activity_guide)
        initData()
        setListener()
    }

    fun initData() {
        MobPageTag = getString(R.string.string_guide_activity_mob_key)
        //图片资源
        imageIdArray = intArrayOf(R.drawable.ydy_1, R.drawable.ydy_2)
        //图片list集合
        viewList = ArrayList()
        // Builds one ImageView per drawable, in array order, so page positions match indices into
        // imageIdArray.
        for (aImageIdArray: Int in imageIdArray!!) {
            val view = ImageView(this)
            view.layoutParams = params
            view.setBackgroundResource(aImageIdArray)
            viewList!!.add(view)
        }

        splash_viewpage.adapter = SplashViewPageAdapter(viewList)
        splash_viewpage.setOnPageChangeListener(this)

        //条款
        if (getString(R.string.string_language) == "Chinese") {
            // The clause row is shown only when the language string equals "Chinese".
            clause_contain.visibility = View.VISIBLE
        } else {
            clause_contain.visibility = View.GONE
        }
    }

    fun setListener() {
        open_now2.setOnClickListener {
            // The user must tick the checkbox first; otherwise a toast is shown and the screen
            // stays open.
            if (check_view.isChecked) {
                startActivity(Intent(this, MainActivity::class.java))
                // Finishes the guide so Back from MainActivity does not return to it.
                finish()
            } else {
                toast(R.string.string_toast_service_error)
            }
        }

        service_agreement.setOnClickListener {
            val webintent = Intent(this, WebActivity::class.java)
            webintent.putExtra("web_title", getString(R.string.string_service))
            // Chooses the Chinese or English page using the same language test as the clause row.
            if (getString(R.string.string_language) == "Chinese") {
                webintent.putExtra(
                    "url", "https://api.vendor.example/wap_pay/privacy/app/zh/use-common.html"
                )
            } else {
                webintent.putExtra(
                    "url", "https://api.vendor.example/wap_pay/privacy/app/en/service.html?soft_name=Image%20to%20Text%20(OCR)"
                )
            }
            startActivity(webintent)
        }

        //隐私政策
        privacy_policy.setOnClickListener {
            val webintent = Intent(this, WebActivity::class.java)
            webintent.putExtra("web_title", getString(R.string.string_privacy))
            if (getString(R.string.string_language) == "Chinese") {
                webintent.putExtra(
                    "url", "https://api.vendor.example/wap_pay/privacy/app/zh/privacy.html"
                )
            } else {
                webintent.putExtra(
                    "url", "https://api.vendor.example/wap_pay/privacy/app/en/privacy.html?soft_name=Image%20to%20Text%20(OCR)"
                )
            }
            startActivity(webintent)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // With two images the last index is 1, so position 1 shows the controls and position 0
        // hides them. With more pages, middle positions would leave the visibility unchanged.
        if (position == imageIdArray!!.size - 1) {
            linearlayout_contain.visibility = View.VISIBLE
        } else if (position == 0) {
            linearlayout_contain.visibility = View.GONE
        }
    }

    override fun whenNoInternet() {

    }

    override fun whenStatusBarTranslucent() {

    }

    // Empty on purpose, so the base class's time and login requests never run from this screen.
    override fun whenhaveInternet() {

    }


}
