package com.solnero.imageocrword

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.view.View
import com.android.billingclient.api.BillingClient
import com.google.gson.Gson
import com.litesuits.orm.db.assit.QueryBuilder
import com.milavio.henan.util.LiteOrmManager
import com.solnero.imageocrword.activity.HistoryActivity
import com.solnero.imageocrword.activity.Ocr.OCRResultActivity
import com.solnero.imageocrword.model.WebBean.ocr.OCRResultData
import kotlinx.android.synthetic.main.activity_history.*
import com.solnero.androidpdfchanger.util.ProjectUtil
import com.solnero.imageocrword.manager.ActivityManager
import com.solnero.imageocrword.manager.GoogleManager
import com.solnero.imageocrword.manager.OcrManager
import com.solnero.imageocrword.server.ApiServer
import com.solnero.imageocrword.util.SharedPreferencesUtil
import com.sun.net.httpserver.HttpServer
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** Runs each test in the Robolectric host against the API server stand-in, on a fresh app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    companion object {
        val server: ApiServer by lazy { ApiServer.start() }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferencesUtil get() = SharedPreferencesUtil.getInstance()

    @Before
    fun freshApp() {
        System.setProperty("imageocr.api.url", server.baseUrl())
        // the app's singletons outlive a test's application
        for (cls in listOf(SharedPreferencesUtil::class.java, LiteOrmManager::class.java)) {
            cls.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // the fast-click guard compares with the host's clock, which starts again in every test
        ProjectUtil::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -1000L)
        ActivityManager.stack?.clear()
        OcrManager.isFromHistory = false
        OcrManager.isprocessed = false
        GoogleManager.googlePaySupport = true
        GoogleManager.skuDetailsListSubs = ArrayList()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // the billing stand-in keeps the device's purchases in a static list
        (BillingClient::class.java.getDeclaredField("PURCHASES").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Lets the calls that the test started come back within it: an answer that reached the main
     * looper after the test would otherwise run in the next test's fresh app.
     */
    @After
    fun finishWork() = idleUntil("the test's background work") {
        Thread.getAllStackTraces().none { (thread, stack) ->
            thread != Thread.currentThread() &&
                (thread.name.startsWith("RxNewThreadScheduler") || stack.any { it.className.startsWith("com.solnero.") })
        } && shadowOf(Looper.getMainLooper()).isIdle
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets the main looper run until the background work that [done] waits for has come back. */
    fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(20)
        }
    }

    /** Makes one of the app's calls and waits for its answer on the main thread. */
    fun <T : Any> await(call: (Observer<T>) -> Unit): T {
        var answer: T? = null
        var error: Throwable? = null
        call(object : Observer<T> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: T) { answer = t }
            override fun onError(e: Throwable) { error = e }
            override fun onComplete() {}
        })
        idleUntil("the answer") { answer != null || error != null }
        error?.let { throw it }
        return answer!!
    }

    /** A tap after the app's one-second guard against fast clicks. */
    fun tap(view: View) {
        idle(1000)
        view.performClick()
        idle()
    }

    inline fun <reified T : Activity> launch(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** The screen that the app asked to start last. */
    inline fun <reified T : Activity> started(): Intent {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(T::class.java.name, intent?.component?.className)
        return intent
    }

    /** Opens the screen that the app asked to start last, as the host would. */
    inline fun <reified T : Activity> next(): T = launch(started<T>())

    /** The free-use record as OCRResultActivity writes it. */
    fun writeFreeUses(line: String) {
        val file = File(Constant.deviceIDPath, "freetime.txt")
        file.parentFile!!.mkdirs()
        file.writeText(line)
    }

    val today: String get() = SimpleDateFormat("yyyy.MM.dd").format(Date())

    /** The test picture with two printed lines, as a file of the device. */
    fun wordsPicture(): File {
        val file = File(app.filesDir, "words.jpg")
        javaClass.getResourceAsStream("/words.jpg")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    /** A recognition as the result screen stores it: the picture, the date and the server's answer. */
    fun saveRecord(vararg lines: String, date: String = "2026-12-17 10:00:00"): OCRResultData {
        val words = lines.mapIndexed { i, line ->
            """{"location":{"left":30,"top":${40 + 80 * i},"width":300,"height":40},"words":"$line"}"""
        }
        val json = """{"code":10000,"message":"","txtcontent":"${lines.joinToString("") { "\\r\\n$it" }}",""" +
            """"wordpostion":[${words.joinToString(",")}]}"""
        val data = Gson().fromJson(json, OCRResultData::class.java)
        data.path = wordsPicture().path
        data.date = date
        data.json = json
        LiteOrmManager.getLiteOrm(app)!!.save(data)
        return data
    }

    /** The stored recognitions, newest first. */
    fun records() = LiteOrmManager.getLiteOrm(app)!!.query(QueryBuilder(OCRResultData::class.java).appendOrderDescBy("id"))

    fun historyRow(history: HistoryActivity, position: Int): View {
        idle()
        return history.recycler_view.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.file_list_item)
    }

    /** Reopens a stored recognition the way the history list does. */
    fun openFromHistory(position: Int = 0): OCRResultActivity {
        tap(historyRow(launch(), position))
        val result = next<OCRResultActivity>()
        idle(600)
        return result
    }

    fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /** A server of the test's own that gives each named call the given answer. */
    class FakeApi(answers: Map<String, String>) : AutoCloseable {
        private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

        init {
            http.createContext("/") { exchange ->
                val body = (answers[exchange.requestURI.path.substringAfterLast('/')] ?: "{}").toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            http.start()
            System.setProperty("imageocr.api.url", "http://127.0.0.1:${http.address.port}/")
        }

        override fun close() = http.stop(0)
    }
}
