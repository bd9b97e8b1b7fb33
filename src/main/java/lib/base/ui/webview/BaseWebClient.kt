/*
 * Open WebViewClient subclass with no overrides, so it keeps the default client behaviour.
 */
package lib.base.ui.webview

import android.webkit.WebViewClient

open class BaseWebClient : WebViewClient() {

}
