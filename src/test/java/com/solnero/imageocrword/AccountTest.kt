/*
 * Robolectric tests of the account flow, against the shared server from AppTest or a FakeApi that
 * answers each call by its last path segment. They cover registration and the billing check at
 * launch, retrying the sync after resume and connectivity changes, failure codes that clear the
 * login, VIP expiry checks against server time, request signing recomputed here with MD5, and
 * manager calls made without a screen through await. Each test starts from the fresh app state
 * that AppTest sets up.
 */
package com.solnero.imageocrword

import com.hd.pdfconverter.api.LoginApi
import com.hd.pdfconverter.model.WebBean.BaseData
import com.solnero.androidpdfchanger.util.ProjectUtil
import com.solnero.cadpreview.bean.login.LoginData
import com.solnero.imageocrword.activity.HistoryActivity
import com.solnero.imageocrword.activity.SplashActivity
import com.solnero.imageocrword.activity.Mine.MineActivity
import com.solnero.imageocrword.manager.GoogleManager
import com.solnero.imageocrword.manager.LoginManager
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_mine.*
import okhttp3.RequestBody
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.security.MessageDigest
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View

class AccountTest : AppTest() {
    /**
     * In seconds; JUnit makes a new instance for each test method, so each test reads the clock
     * once when it starts.
     */
    private val now = System.currentTimeMillis() / 1000

    /**
     * A success answer with code 10000; vip is pasted in as raw JSON, such as an auth array, and
     * nowtime defaults to the test's own now.
     */
    private fun userinfo(vip: String, nowtime: Long = now) =
        """{"code":10000,"message":"","userinfo":{"username":"u1","usertoken":"t1","uid":"7","nowtime":$nowtime,"vip":$vip}}"""

    /**
     * A time answer whose utctime is the test's now.
     */
    private val time get() = """{"code":10000,"utctime":$now}"""

    @Test
    fun splashSyncRegistersTheDeviceThenChecksBilling() {
        launch<SplashActivity>()
        // The billing check is done once both subscription SKUs are listed, which comes after
        // registration.
        idleUntil("the billing check") { GoogleManager.skuDetailsListSubs.size == 2 }
        assertTrue(prefs.getString(Constant.phoneNum).startsWith("user"))
        assertEquals(32, prefs.getString(Constant.token).length)
        assertTrue(prefs.getBoolean(Constant.isLogin))
        assertEquals(listOf(GoogleManager.subsIdonemonth, GoogleManager.subsIdoneyear), GoogleManager.skuDetailsListSubs.map { it.sku })
        assertEquals("0", prefs.getString(Constant.isAuth))
        assertTrue(AppApplication.instance()!!.isRefreshToken)
    }

    @Test
    fun resumeAndConnectivityChangeRepeatTheSyncUntilItSucceeds() {
        // An address where nothing answers on port 1, so the first sync attempt fails.
        System.setProperty("imageocr.api.url", "http://127.0.0.1:1/")
        val mine = launch<MineActivity>()
        // Gives the failed attempt time to come back before checking that the server time was not
        // synced.
        idle(200)
        assertFalse(AppApplication.instance()!!.isRefreshServerTime)
        assertEquals(mine.getString(R.string.string_mine_login), mine.mine_name.text)
        // Points back at the shared server, then sends the connectivity broadcast that is expected
        // to retry the sync.
        System.setProperty("imageocr.api.url", server.baseUrl())
        mine.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idleUntil("the sync") { AppApplication.instance()!!.isRefreshToken }
        // UpdataVipDataSuccess refreshed the open screen
        assertEquals(View.VISIBLE, mine.mine_id.visibility)
        assertEquals(mine.getString(R.string.string_mine_id, prefs.getString(Constant.uid)), mine.mine_id.text)
    }

    @Test
    fun loginFailureCodesClearTheLoginAndToastTheMessageUnlessSilent() {
        // Each failure code with the toast it should show; null means no toast, so only 20001
        // shows the message.
        for ((code, toast) in listOf(18018 to null, 18019 to null, 19004 to null, 20001 to "banned")) {
            // A logged-in, authorised state, so that clearing it can be seen.
            prefs.setBoolean(Constant.isLogin, true)
            prefs.setString(Constant.token, "old")
            prefs.setString(Constant.isAuth, "1")
            // Resets the toasts so that the previous round's toast is not read.
            ShadowToast.reset()
            FakeApi(mapOf("getutctime" to time, "virtualactregister" to """{"code":$code,"message":"banned","userinfo":{}}""")).use {
                launch<HistoryActivity>()
                // An emptied token is the sign that the failure has been handled.
                idleUntil("the failed registration") { prefs.getString(Constant.token).isEmpty() }
            }
            assertFalse(prefs.getBoolean(Constant.isLogin))
            assertEquals("0", prefs.getString(Constant.isAuth))
            assertEquals("code $code", toast, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun vipCountsOnlyUntilItsExpiry() {
        // registration: expired when the server's time is past auth_value
        FakeApi(mapOf("getutctime" to time, "virtualactregister" to userinfo("""[{"auth_type":1,"auth_value":${now - 1}}]"""))).use {
            // An auth_value one second in the past should count as expired.
            launch<HistoryActivity>()
            idleUntil("registration") { prefs.getString(Constant.phoneNum) == "u1" }
            assertEquals("0", prefs.getString(Constant.isAuth))
        }
        FakeApi(mapOf("getutctime" to time, "virtualactregister" to userinfo("""[{"auth_type":1,"auth_value":${now + 60}}]"""))).use {
            // Cleared so that this second launch registers again, which the wait below needs.
            AppApplication.instance()!!.isRefreshToken = false
            launch<HistoryActivity>()
            idleUntil("registration") { prefs.getString(Constant.isAuth) == "1" }
            assertEquals((now + 60).toString(), prefs.getString(Constant.authValue))
        }
        // billing check: memrole's auth_value is compared with the server time
        for ((authValue, expected) in listOf(ProjectUtil.serverTime - 5 to "0", ProjectUtil.serverTime + 3600 to "1")) {
            FakeApi(mapOf("getutctime" to time, "virtualactregister" to userinfo("""[{"auth_type":2,"auth_value":${now + 60}}]"""),
                "memrole" to userinfo("""[{"auth_type":1,"auth_value":$authValue}]"""))).use {
                // Registration first sets isAuth to "2" through auth_type 2, and only the memrole
                // answer from the billing check should then change it.
                launch<SplashActivity>()
                idleUntil("registration") { prefs.getString(Constant.isAuth) == "2" }
                idleUntil("the billing check") { prefs.getString(Constant.isAuth) != "2" }
                assertEquals("auth_value $authValue", expected, prefs.getString(Constant.isAuth))
            }
        }
    }

    /**
     * Computes the same lowercase hex MD5 as ProjectUtil.getMD5, on its own.
     */
    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The JSON body that one of LoginApi's calls sends. */
    private fun sentBody(call: LoginApi.() -> Unit): JSONObject {
        var body: RequestBody? = null
        val api = LoginApi()
        // A dynamic Proxy can stand in for the service only because it is an interface; any of its
        // methods records the first argument as the request body.
        api.server = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LoginApi.loginApiService::class.java)) { _, _, args ->
            body = args[0] as RequestBody
            // An empty Observable ends the call without any network traffic.
            Observable.empty<Any>()
        } as LoginApi.loginApiService
        api.call()
        // The !! throws if the call never reached the service.
        return JSONObject(Buffer().also { body!!.writeTo(it) }.readUtf8())
    }

    /**
     * Joins the given keys in the given order as key=value pairs, appends the salt and hashes, as
     * initParam does.
     */
    private fun signed(json: JSONObject, keys: List<String>) =
        md5(keys.joinToString("&") { it + "=" + json.getString(it) } + "YOUR_DATASIGN_SALT")

    @Test
    fun requestsAreSignedOverTheirFieldsInOrder() {
        val register = sentBody { getVirtualactregister(app) }
        // Registration signs exactly these five fields, in this order.
        assertEquals(signed(register, listOf("deviceid", "devicetype", "productinfo", "showvip", "timestamp")), register.getString("datasign"))
        assertEquals(md5(ProjectUtil.getIMEI(app)), register.getString("deviceid"))
        // A second call returns the id that the first one stored.
        assertEquals(ProjectUtil.getIMEI(app), ProjectUtil.getIMEI(app))

        prefs.setString(Constant.phoneNum, "u1")
        prefs.setString(Constant.token, "t1")
        val nick = sentBody { setNiceName(app, "Ann") }
        val vip = sentBody { getVipData() }
        for (json in listOf(nick, vip)) {
            // The signature covers every field except datasign, in sorted key order.
            val keys = json.keys().asSequence().filter { it != "datasign" }.sorted().toList()
            assertEquals(listOf("account", "deviceid", "deviceos", "devicetype"), keys.take(4))
            assertEquals(signed(json, keys), json.getString("datasign"))
        }
        assertEquals("t1", vip.getString("usertoken"))
        // A two-second margin allows for the clock moving on between now and the request.
        assertTrue(Math.abs(now - vip.getLong("timestamp")) <= 2)
    }

    @Test
    fun accountCallsWithoutAScreen() {
        // await starts the call and runs the main looper until an answer or an error comes back.
        val login = await<LoginData> { LoginManager.getVirtualactregister(app, it) }
        // Stores the registered account and token so the calls below carry them.
        prefs.setString(Constant.phoneNum, login.userinfo.username)
        prefs.setString(Constant.token, login.userinfo.usertoken)
        assertEquals(10000, await<BaseData> { LoginManager.setNiceName(app, "Ann", it) }.code)
        val profile = await<LoginData> { LoginManager.getVipData(it) }
        assertEquals("Ann", profile.userinfo.nickname)
        assertEquals(login.userinfo.uid, profile.userinfo.uid)
        assertEquals(10000, await<BaseData> { GoogleManager.paygoogleinner(app, "558", "1.99", "USD", "T-1", it) }.code)
        // A wrong token should make the server answer 18019.
        prefs.setString(Constant.token, "wrong")
        assertEquals(18019, await<LoginData> { LoginManager.getVipData(it) }.code)
    }
}
