/*
 * Builds the web screen in onCreate from its two intent extras and leaves the base class's
 * no-internet and translucent-status-bar hooks empty, so neither event does anything here.
 */
package com.solnero.imageocrword.activity.Mine

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.solnero.imageocrword.R
import com.solnero.imageocrword.activity.BaseActivity

/**
 * Shows the page of the extra "url" under the title of the extra "web_title".
 */
class WebActivity : BaseActivity() {

    override var MobPageTag: String = "WebActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<TextView>(R.id.head_title).text = intent.getStringExtra("web_title")
        val webView = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps followed links inside this WebView instead of passing them
        // to an outside browser.
        webView.webViewClient = WebViewClient()
        // A missing "url" extra loads an empty address.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
        // The back button uses the activity's back handling, not the WebView's page history.
        findViewById<View>(R.id.head_back).setOnClickListener { onBackPressed() }
    }

    override fun whenNoInternet() {
    }

    override fun whenStatusBarTranslucent() {
    }
}
