/*
 * NATIVE graphics mode makes root.draw paint real pixels into the bitmap that becomes the
 * screenshot. The order of steps matters: the API address is set before the splash is built, so
 * code that reads the property during start-up sees it. The permission answer is given before the
 * looper runs. The server is stopped only after the screenshot is written.
 */
package com.solnero.imageocrword.start

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnero.imageocrword.activity.SplashActivity
import com.solnero.imageocrword.server.ApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/**
 * The start command (`mvn -Pstart test`): launches SplashActivity in the Robolectric host as a
 * phone would, with the API server stand-in on 127.0.0.1, answers the permission prompt "allow",
 * follows the screens that the app opens, then prints the screen that shows with its visible texts
 * and writes a screenshot to target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = ApiServer.start()
        // The server's base URL is published under imageocr.api.url before any activity exists.
        System.setProperty("imageocr.api.url", server.baseUrl())
        // Code that checks Environment.getExternalStorageState sees the storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val app = RuntimeEnvironment.getApplication()
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(app).nextStartedActivity // the system's permission prompt
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // The loop runs for five seconds of wall time. Each pass advances the main looper by 100
        // ms and builds the screen the app started, if any. With the 50 ms sleep, that is at most
        // about 100 passes, or up to ten seconds of looper clock. The loop ends on the last screen
        // reached.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val screen = javaClass.classLoader!!.loadClass(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(screen, next).setup().get()
            }
            Thread.sleep(50)
        }

        val root = activity.window.decorView
        println("Screen: " + activity.javaClass.simpleName)
        visibleTexts(root).forEach { println("  " + it) }
        val screenshot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screenshot))
        val file = File("target", "start-screenshot.png")
        file.outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
        server.stop()
    }

    /**
     * Walks the tree depth first in child order. A view that is not shown gives nothing, and
     * neither does anything under it. A TextView gives its text unless the text is blank. Any
     * other leaf view gives nothing.
     */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
