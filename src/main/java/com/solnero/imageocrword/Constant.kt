/*
 * Holds app-wide fixed values: preference key names, enums for camera mode, VIP update result and
 * login type, document link constants, and three storage path getters. The path getters are
 * recomputed on every read, so they follow the current storage state rather than a value captured
 * at startup. Each builds its path under external storage when that is mounted, and otherwise
 * under the files directory of the current activity or the application.
 */
package com.solnero.imageocrword

import android.os.Environment
import com.solnero.imageocrword.manager.ActivityManager
import java.io.File

object Constant {

    const val product_id: String ="345"

    enum class cameraStatue {
        on,
        off,
        auto
    }

    /**
     * The suffix includes the dot, so it is appended straight to a base name.
     */
    const val IMAGE_TYPE: String = ".jpg"

    /**
     * Each of these is the key of a stored preference, and the private setter keeps it fixed
     * outside this object.
     */
    var isLogin: String = "isLogin"
        private set

    var phoneNum: String = "userId"
        private set

    var nicename: String = "nicename"
        private set

    var uid: String = "uid"
        private set

    var token: String = "token"
        private set

    var isAuth: String = "auth"
        private set

    var authValue: String = "authValue"
        private set
    var timeDifferential: String = "timeDifferential"
        private set

    var tradeno: String = "tradeno"
        private set
    var firstLoad: String = "firstLoad"
        private set

    var isGuideActivityShow: String = "isGuideActivityShow"
        private set

    var uuid: String = "uuid"
        private set

    var headimgurl: String = "headimgurl"
        private set

    var loginType: String = "loginType"
        private set

    var FreeTime: String = "FreeTime"
        private set

    var FreeDate: String = "FreeDate"
        private set

    /**
     * With storage mounted, the result is the external storage root followed by ImageOCR and
     * sourcecache, joined with the platform separator. Nothing here creates the directory.
     */
    val sourceFileCache: String get() {
        var sourceFileCache: String
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {//判断SD卡是否可用
            sourceFileCache = Environment.getExternalStorageDirectory().absolutePath + "${File.separator}ImageOCR${File.separator}sourcecache";
        } else {
            // If no activity is current, the application's files directory, the same folder, is
            // used.
            sourceFileCache =
                (ActivityManager.currentActivity() ?: AppApplication.instance())?.filesDir.toString() + "${File.separator}ImageOCR${File.separator}sourcecache"
        }
        return sourceFileCache
    }

    /**
     * Uses the same selection as sourceFileCache but ends in cache, so the two folders sit side by
     * side under ImageOCR.
     */
    val targetFileCache: String get() {
        var targetFileCache: String
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {//判断SD卡是否可用
            targetFileCache = Environment.getExternalStorageDirectory().absolutePath + "${File.separator}ImageOCR${File.separator}cache";
        } else {
            // If both the current activity and the application instance are null, the safe call
            // yields null, and its toString gives the text null, so the path starts with that text
            // instead of throwing.
            targetFileCache =
                (ActivityManager.currentActivity() ?: AppApplication.instance())?.filesDir.toString() + "${File.separator}ImageOCR${File.separator}cache"
        }
        return targetFileCache
    }

    /**
     * Names a single dot-prefixed entry directly under the chosen root, not under ImageOCR.
     */
    val deviceIDPath: String get() {
        var deviceIDPath: String
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {//判断SD卡是否可用
            deviceIDPath =
                Environment.getExternalStorageDirectory().absolutePath + "${File.separator}.hudundevice";
        } else {
            deviceIDPath =
                (ActivityManager.currentActivity() ?: AppApplication.instance())?.filesDir.toString() + "${File.separator}.hudundevice"
        }
        return deviceIDPath
    }

    enum class OpenVipInform {
        UpdataVipDataSuccess,
        UpdataVipDataFail
    }

    enum class LoginType {
        QQ {
            override fun getType(): String = "QQ"
        }, Wechat {
            override fun getType(): String = "Wechat"
        }, Phone {
            override fun getType(): String = "Phone"
        };

        /**
         * Each constant overrides this to return its own name, so QQ.getType() gives QQ, and any
         * new constant must supply its own value.
         */
        abstract fun getType(): String
    }

    const val productInfo: String = "10420B80BA5A009A1B77135AEB486BAE88CF7EBA6F9D1E4FFE8A32123E747388"


    /**
     * user_agreement
     */
    const val user_agreement: String = "https://api.app-docs.example/wap_pay/privacy/vendor/zh/use-common.html"

    /**
     * privacy_zh
     */
    const val privacy_zh: String = "https://api.app-docs.example/wap_pay/privacy/vendor/zh/privacy.html"

    /**
     * service_zh 中文服务协议
     */
    const val service_zh: String = "https://api.app-docs.example/wap_pay/privacy/vendor/zh/use-common.html"


    /**
     * 隐私政策 英文
     */
    const val privacy_en: String = "https://api.app-docs.example/wap_pay/privacy/vendor/en/privacy.html?soft_name=Image%20to%20Text%20(OCR)"

    /**
     * The query parameter carries the app name URL-encoded, with %20 for each space.
     */
    const val service_en: String = "https://api.app-docs.example/wap_pay/privacy/vendor/en/service.html?soft_name=Image%20to%20Text%20(OCR)"

}
