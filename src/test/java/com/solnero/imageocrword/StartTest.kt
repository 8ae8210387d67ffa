/*
 * Robolectric tests of the opening screens: how the splash answers the permission request and
 * hands off on a timer, the guide's tick box and terms links, and the terms page. Each test
 * launches one activity through AppTest's helpers and checks, through the shadow application,
 * which activity is started next. The splash tests deny the camera and storage permissions first,
 * so the launched splash has a request for answerPermissions to answer.
 */
package com.solnero.imageocrword

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.solnero.imageocrword.activity.GuideActivity
import com.solnero.imageocrword.activity.MainActivity
import com.solnero.imageocrword.activity.SplashActivity
import com.solnero.imageocrword.activity.Mine.WebActivity
import kotlinx.android.synthetic.main.activity_guide.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class StartTest : AppTest() {

    /**
     * Answers the splash screen's latest permission request as the user would. The prompt's
     * started activity is taken off the queue, so later checks see only the app's own screens. The
     * shadow grants the permissions only on PERMISSION_GRANTED, and the callback reports the same
     * result for each requested permission.
     */
    private fun answerPermissions(splash: SplashActivity, result: Int) {
        val request = shadowOf(splash).lastRequestedPermission
        shadowOf(app).nextStartedActivity // the system's permission prompt
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(*request.requestedPermissions)
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
    }

    @Test
    fun grantedStartShowsTheGuideOnceThenTheMainScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = launch<SplashActivity>()
        answerPermissions(splash, PackageManager.PERMISSION_GRANTED)
        assertTrue(AppApplication.instance()!!.screenWidth > 0)
        assertTrue(File(Constant.targetFileCache).isDirectory && File(Constant.sourceFileCache).isDirectory)
        // Nothing has started after idle(500), but the guide is next after a further idle(600),
        // 1100 in all, so the hand-off falls between the two.
        idle(500)
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        idle(600)
        next<GuideActivity>()
        assertTrue(splash.isFinishing)
        // A second launch, with the permissions still granted in the shadow, must go to the main
        // screen instead of the guide.
        launch<SplashActivity>()
        idle(1100)
        next<MainActivity>()
    }

    @Test
    fun deniedStartShowsThePermissionDialogWhoseCloseEndsTheApp() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = launch<SplashActivity>()
        answerPermissions(splash, PackageManager.PERMISSION_DENIED)
        idle(1100)
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        val close = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.empty_close)
        // The click on close is expected to throw ExitTrap.Exit, which is swallowed so the checks
        // below still run; release in finally runs whether or not it was thrown.
        val exit = ExitTrap()
        try {
            close.performClick()
        } catch (e: ExitTrap.Exit) {
        } finally {
            exit.release()
        }
        assertTrue(exit.called)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun guideOpensTheMainScreenOnlyWithTheBoxTicked() {
        val guide = launch<GuideActivity>()
        assertEquals(View.GONE, guide.linearlayout_contain.visibility)
        guide.splash_viewpage.currentItem = 1
        assertEquals(View.VISIBLE, guide.linearlayout_contain.visibility)
        // In the default locale the terms row stays hidden; the zh test below expects it visible
        // from the start.
        assertEquals(View.GONE, guide.clause_contain.visibility)
        // With the box unticked, a click only shows the string_toast_service_error toast and
        // starts nothing; ticked, the same click opens the main screen and finishes the guide.
        guide.check_view.isChecked = false
        guide.open_now2.performClick()
        assertEquals(guide.getString(R.string.string_toast_service_error), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        guide.check_view.isChecked = true
        guide.open_now2.performClick()
        next<MainActivity>()
        assertTrue(guide.isFinishing)
    }

    @Test
    @Config(qualifiers = "zh")
    fun guideShowsTheTermsRowAndItsPagesInTheChineseUi() {
        val guide = launch<GuideActivity>()
        assertEquals(View.VISIBLE, guide.clause_contain.visibility)
        guide.privacy_policy.performClick()
        val web = next<WebActivity>()
        assertEquals(guide.getString(R.string.string_privacy), web.findViewById<TextView>(R.id.head_title).text)
        assertTrue(shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.endsWith("/zh/privacy.html"))
        guide.service_agreement.performClick()
        next<WebActivity>()
    }

    @Test
    fun webPageLoadsTheUrlUnderTheTitleAndBackClosesIt() {
        val intent = android.content.Intent(app, WebActivity::class.java)
            .putExtra("web_title", "Terms").putExtra("url", "https://example.test/terms.html")
        val web = launch<WebActivity>(intent)
        assertEquals("Terms", web.findViewById<TextView>(R.id.head_title).text)
        assertEquals("https://example.test/terms.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        web.findViewById<View>(R.id.head_back).performClick()
        assertTrue(web.isFinishing)
    }
}
