/*
 * Receives AppsFlyer conversion and attribution callbacks and only writes each one to the Android
 * log: successes at debug level, failures at error level. It keeps no state.
 */
package lib.logic.usecases.analytics

import android.util.Log
import com.appsflyer.AppsFlyerConversionListener

class AppsFlyerListener : AppsFlyerConversionListener {
    companion object {
        private const val TAG = "AppsFlyerListener"
    }

    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
        Log.d(TAG, "onConversionDataSuccess($data)")
    }

    override fun onConversionDataFail(error: String?) {
        Log.e(TAG, "onConversionDataFail($error)")
    }

    override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
        Log.d(TAG, "onAppOpenAttribution($data)")
    }

    override fun onAttributionFailure(error: String?) {
        Log.e(TAG, "onAttributionFailure($error)")
    }
}
