/*
 * Robolectric tests of the personal centre and the pages it opens: the account header and how
 * EventBus refreshes it, links to VIP, feedback and web pages, the Chinese feedback page, the
 * feedback actions, and the purchase flow. Each test calls synced() before any screen starts.
 * Purchase tests first run startedApp so that the billing check has loaded the subscriptions and
 * reset isAuth to "0".
 */
package com.solnero.imageocrword

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.solnero.androidpdfchanger.util.ProjectUtil
import com.solnero.imageocrword.activity.SplashActivity
import com.solnero.imageocrword.activity.Mine.FeedbackActivity
import com.solnero.imageocrword.activity.Mine.MineActivity
import com.solnero.imageocrword.activity.Mine.OpenVipActivity
import com.solnero.imageocrword.activity.Mine.WebActivity
import com.solnero.imageocrword.manager.GoogleManager
import kotlinx.android.synthetic.main.activity_mine.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MineTest : AppTest() {

    /** The account sync has run already in this process. */
    private fun synced() {
        // Both flags live on the application singleton and must be set before an activity starts.
        AppApplication.instance()!!.isRefreshServerTime = true
        AppApplication.instance()!!.isRefreshToken = true
    }

    @Test
    fun personalCentreShowsTheAccountAndRefreshesOnVipUpdates() {
        synced()
        // A controller is used instead of launch so the test can destroy the activity and check
        // that it leaves EventBus.
        val screen = Robolectric.buildActivity(MineActivity::class.java).setup()
        val mine = screen.get()
        assertEquals(mine.getString(R.string.string_mine_login), mine.mine_name.text)
        assertEquals(View.GONE, mine.mine_id.visibility)
        // The prefs change shows only after the VIP update event makes the screen re-read them:
        // the name becomes string_normal_name and the ID line reads "ID: 7".
        prefs.setBoolean(Constant.isLogin, true)
        prefs.setString(Constant.uid, "7")
        EventBus.getDefault().post(Constant.OpenVipInform.UpdataVipDataSuccess)
        assertEquals(mine.getString(R.string.string_normal_name), mine.mine_name.text)
        assertEquals("ID: 7", mine.mine_id.text)
        assertEquals(View.VISIBLE, mine.openvip_contain.visibility)
        prefs.setString(Constant.isAuth, "1")
        // The expiry is in epoch seconds and is shown as a yyyy-MM-dd date, here 2027-01-01.
        prefs.setString(Constant.authValue, "1798761600")
        EventBus.getDefault().post(Constant.OpenVipInform.UpdataVipDataSuccess)
        assertEquals(View.GONE, mine.openvip_contain.visibility)
        assertEquals(View.VISIBLE, mine.mine_name_vip.visibility)
        assertEquals(mine.getString(R.string.string_mine_vip_date, ProjectUtil.timeStamp2Date("1798761600", "yyyy-MM-dd")), mine.mine_vip_date.text)
        assertTrue(mine.mine_vip_date.text.toString().endsWith("2027-01-01"))
        screen.destroy()
        assertFalse(EventBus.getDefault().isRegistered(mine))
    }

    @Test
    fun personalCentreOpensVipFeedbackAndItsPages() {
        synced()
        val mine = launch<MineActivity>()
        mine.openvip_contain.performClick()
        started<OpenVipActivity>()
        tap(mine.feedback_contain)
        started<FeedbackActivity>()
        // In the default locale, the service and privacy rows open WebActivity on a URL containing
        // "/en/".
        for (row in listOf(mine.service_contain, mine.privacy_contain)) {
            tap(row)
            val web = next<WebActivity>()
            assertTrue(shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.contains("/en/"))
        }
        offline()
        // Offline, feedback shows the no-internet dialog, and closing it starts no activity.
        tap(mine.feedback_contain)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.no_internet_close).performClick()
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    @Config(qualifiers = "zh")
    fun theChineseUiGivesFeedbackOnAWebPage() {
        synced()
        // Under the zh qualifier, feedback opens a WebActivity with that title instead of
        // FeedbackActivity.
        tap(launch<MineActivity>().feedback_contain)
        assertEquals("意见反馈", next<WebActivity>().findViewById<TextView>(R.id.head_title).text.toString())
    }

    @Test
    fun feedbackCopiesTheAddressAndDialsTheNumber() {
        synced()
        val feedback = launch<FeedbackActivity>()
        tap(feedback.findViewById(R.id.email_contain))
        val email = feedback.getString(R.string.string_email_value)
        assertEquals(email, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals(feedback.getString(R.string.string_copy_toase), ShadowToast.getTextOfLatestToast())
        // The second row starts a dial intent with a tel: URI built from string_tel_value.
        tap(feedback.findViewById(R.id.feedback_contain))
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + feedback.getString(R.string.string_tel_value), dial.data.toString())
    }

    /** Starts the app as a user would, until its billing check has loaded the subscriptions. */
    private fun startedApp() {
        launch<SplashActivity>()
        // The wait ends only when exactly two subscription details are loaded and isAuth reads
        // "0".
        idleUntil("the billing check") { GoogleManager.skuDetailsListSubs.size == 2 && prefs.getString(Constant.isAuth) == "0" }
    }

    @Test
    fun aCompletedPurchaseIsReportedAndMakesTheAccountVip() {
        startedApp()
        val mine = launch<MineActivity>()
        // MineActivity stays alive underneath, so the test can later see the VIP date appear
        // without relaunching it.
        val vip = launch<OpenVipActivity>()
        tap(vip.findViewById(R.id.onemonth_button))
        assertFalse(vip.isFinishing) // unpaid: the store cancels the flow
        assertEquals("0", prefs.getString(Constant.isAuth))
        // The billing client is told to complete the next purchase flow instead of cancelling it.
        BillingClient.completeNextPurchaseForTest()
        tap(vip.findViewById(R.id.oneyear_button))
        assertTrue(vip.isFinishing)
        idleUntil("the VIP fields") { prefs.getString(Constant.isAuth) == "1" }
        assertTrue(prefs.getString(Constant.tradeno).startsWith("GPA."))
        // The expiry minus ProjectUtil.serverTime, divided by 86400, is about 366 days for the
        // one-year plan.
        val days = (prefs.getString(Constant.authValue).toLong() - ProjectUtil.serverTime) / 86400.0
        assertEquals(366.0, days, 0.01)
        assertEquals(View.VISIBLE, mine.mine_vip_date.visibility)
    }

    @Test
    fun vipScreenWarnsWithoutBillingAndOpensItsPages() {
        startedApp()
        val vip = launch<OpenVipActivity>()
        idle()
        // With billing support switched off, tapping a plan shows a warning dialog instead of
        // starting a purchase.
        GoogleManager.googlePaySupport = false
        vip.findViewById<View>(R.id.oneyear_button).performClick()
        val warning = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(vip.getString(R.string.string_warning_message), warning.text.toString())
        for (link in listOf(R.id.service_agreement, R.id.privacy_policy)) {
            vip.findViewById<View>(link).performClick()
            // Both links start WebActivity with an https URL in the "url" extra.
            assertTrue(started<WebActivity>().getStringExtra("url")!!.startsWith("https://"))
        }
        vip.findViewById<View>(R.id.close_imageview).performClick()
        assertTrue(vip.isFinishing)
    }
}
