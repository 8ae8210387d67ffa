/*
 * Wraps the private "imageocrword" preferences file in one lazily created, process-wide instance
 * built from the application context. Reads default to "", false or 0 when a key is missing, and
 * every write goes through apply.
 */
package com.solnero.imageocrword.util

import android.content.Context
import android.content.SharedPreferences
import com.solnero.imageocrword.AppApplication

class SharedPreferencesUtil private constructor(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("imageocrword", Context.MODE_PRIVATE)

    companion object {
        // Volatile lets the unlocked first check in getInstance see an instance that another
        // thread has finished building.
        @Volatile
        private var instance: SharedPreferencesUtil? = null

        fun getInstance(): SharedPreferencesUtil =
            instance ?: synchronized(this) {
                // The second check inside the lock keeps two racing threads from each creating an
                // instance; the !! throws if the application is not set yet.
                instance ?: SharedPreferencesUtil(AppApplication.instance()!!).also { instance = it }
            }
    }

    /**
     * A null stored string is turned into "".
     */
    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun setString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun setBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getLong(key: String): Long = preferences.getLong(key, 0L)

    fun setLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    // 引导页与首次加载提示：未设置过时为true
    fun isShowGuideActivity(key: String): Boolean = preferences.getBoolean(key, true)

    fun isFirstLoad(key: String): Boolean = preferences.getBoolean(key, true)
}
