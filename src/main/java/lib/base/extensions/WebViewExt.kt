/*
 * Applies one fixed WebView setup: JavaScript, DOM storage and database on, pages laid out to the
 * wide viewport, zoom off, and only the vertical scrollbar shown.
 */
package lib.base.extensions

import android.annotation.SuppressLint
import android.webkit.WebSettings
import android.webkit.WebView

@SuppressLint("SetJavaScriptEnabled")
fun WebView.setDefault() {
    isVerticalScrollBarEnabled = true
    isHorizontalScrollBarEnabled = false
    settings.apply {
        javaScriptEnabled = true
        javaScriptCanOpenWindowsAutomatically = true
        domStorageEnabled = true
        databaseEnabled = true
        useWideViewPort = true
        displayZoomControls = false
        setSupportZoom(false)
        builtInZoomControls = false
        cacheMode = WebSettings.LOAD_DEFAULT
    }
}
