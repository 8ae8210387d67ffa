/*
 * Shows a contact page whose email row copies the displayed address and whose phone row opens the
 * dialer with the displayed number. onCreate inflates the layout first, because initData and
 * setListener both read synthetic view properties bound to it. Each row acts only when
 * ProjectUtil.isNotFastClick() returns true.
 */
package com.solnero.imageocrword.activity.Mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.solnero.androidpdfchanger.util.ProjectUtil
import com.solnero.imageocrword.R
import com.solnero.imageocrword.activity.BaseActivity
import com.solnero.imageocrword.util.FileUtils
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {

    override var MobPageTag: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // These calls must follow setContentView, since head_title and the row views only resolve
        // once activity_feedback is inflated.
        initData()
        setListener()
    }

    fun initData() {
        MobPageTag = getString(R.string.string_feedback_activity_mob_key)

        head_title.text = getString(R.string.string_feedback)
    }

    fun setListener() {
        head_back.setOnClickListener {
            onBackPressed()
        }

        email_contain.setOnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                FileUtils.copy(email_value.text.toString(), this)
            }
        }

        feedback_contain.setOnClickListener {
            if (ProjectUtil.isNotFastClick()) {
                // The tel: URI is built from tel_value's text, so a displayed "123" becomes
                // tel:123; ACTION_DIAL only fills the dialer and places no call.
                val dialIntent = Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + tel_value.text.toString()))
                dialIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(dialIntent)
            }
        }
    }

    override fun whenhaveInternet() {
        super.whenhaveInternet()
    }

    override fun whenStatusBarTranslucent() {

        // The status_bar view is revealed and given the height from ProjectUtil.getStateBar,
        // replacing the height set in the layout.
        status_bar.visibility = View.VISIBLE
        var layoutParams = status_bar.layoutParams
        layoutParams.height = ProjectUtil.getStateBar(this)
        status_bar.layoutParams = layoutParams
    }

    override fun whenNoInternet() {

    }

}
