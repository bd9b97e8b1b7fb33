package lib.base.ui.webview

import android.net.Uri
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Base chrome client that logs WebView events and passes file chooser requests to the supplied
 * handler. The default handler cancels the request.
 */
open class BaseWebChromeClient(
    private val onFileChooser: (callback: ValueCallback<Array<Uri>>?) -> Unit = { it?.onReceiveValue(null) }
) : WebChromeClient() {

    companion object {
        private val TAG = "BaseWebChromeClient"
    }

    // Logs each page console message at debug level, then returns the default result so normal
    // handling continues.
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.d(TAG, "onConsoleMessage(): ${consoleMessage.message()}")
        return super.onConsoleMessage(consoleMessage)
    }

    // The base implementation denies the request, so page permission prompts are refused unless a
    // subclass overrides this.
    override fun onPermissionRequest(request: PermissionRequest?) {
        super.onPermissionRequest(request)
        Log.d(TAG, "onPermissionRequest(): ${request?.resources}")
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        super.onPermissionRequestCanceled(request)
        Log.d(TAG, "onPermissionRequestCanceled(): ${request?.resources}")
    }

    // The handler receives the callback and is responsible for completing it, so true is returned
    // and the WebView treats the chooser as shown.
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        Log.d(TAG, "onShowFileChooser(): ${fileChooserParams}")
        onFileChooser(filePathCallback)
        return true
    }

}
