/*
 * Shows the FAQ page for this app in a WebView that is created in code and placed in a container
 * view. The page URL is built from the app id and the device locale tag. The activity's resume and
 * pause are passed on to the WebView. The back key moves back through the page history first and
 * only closes the screen when there is nothing left to go back to. On destroy, the WebView is
 * detached and then destroyed, and any exception from that is swallowed.
 */
package com.valmelor.global.gamesdk.internal.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.core.view.ViewCompat

import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.proguard.config.AppCredentials
import com.valmelor.global.gamesdk.proguard.device.DisplayUtils
import com.valmelor.global.gamesdk.proguard.device.LocaleUtils

class FAQActivity : Activity() {
    private lateinit var webViewContainer: FrameLayout
    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView.settings.let {
            it.javaScriptEnabled = true
            it.javaScriptCanOpenWindowsAutomatically = true
            it.domStorageEnabled = true
            it.loadWithOverviewMode = true
            it.useWideViewPort = true
            it.builtInZoomControls = false
            it.setSupportZoom(false)
            it.cacheMode = WebSettings.LOAD_DEFAULT
            it.defaultTextEncodingName = "UTF-8"
        }
        // Without this client, link clicks could be sent to an outside app instead of staying
        // inside the page.
        webView.webViewClient = FaqWebViewClient()
    }

    private class FaqWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Returning false lets the WebView load every clicked URL itself.
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        webViewContainer = findViewById(R.id.web_view_container)
        // Building the WebView in code lets onDestroy remove it from the container before
        // destroying it.
        webView = WebView(this)
        initWebView()
        webViewContainer.addView(webView)
        val titleBar = findViewById<View>(R.id.title_bar)
        // Elevation is only applied from API 21 up, so the title bar has no shadow on older
        // devices.
        if (Build.VERSION.SDK_INT >= 21) {
            ViewCompat.setElevation(titleBar, DisplayUtils.dpToPx(2).toFloat())
        }
        findViewById<View>(R.id.back)
            .setOnClickListener { onBackPressed() }
        // Load the web page.
        val url = String.format(
            FAQ_URL_FORMAT,
            AppCredentials.getAppId(this),
            LocaleUtils.getLocaleTag(this)
        )
        // The format fills the game id with the app id and the language with the locale tag, in
        // that order.
        webView.loadUrl(url)
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onBackPressed() {
        // Example: after following two links, two back presses return to the first page and a
        // third closes the activity.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is detached from the layout before destroy() is called on it.
        webViewContainer.removeAllViews()
        try {
            webView.destroy()
        } catch (ignored: Exception) {
        }
    }

    companion object {
        private const val FAQ_URL_FORMAT: String =
            "https://api.faq-service.example/faq?game_id=%s&lang=%s"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, FAQActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a Context that is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
