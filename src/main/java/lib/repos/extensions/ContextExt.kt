/*
 * Context extensions that read the UI language code and clear the app's user data through the
 * activity service.
 */
package lib.repos.extensions

import android.app.ActivityManager
import android.content.Context
import android.os.Build

fun Context.getLocaleLanguage(): String {
	val configuration = resources.configuration
	return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		// Uses the first configured locale; a null first locale gives an empty string.
		configuration.locales[0]?.language ?: ""
	} else {
		configuration.locale.language
	}
}

fun Context.clearUserData(): Boolean =
	when (val service = getSystemService(Context.ACTIVITY_SERVICE)) {
		is ActivityManager -> {
			service.clearApplicationUserData()
		}
		else -> {
			// Reports failure when no ActivityManager is returned.
			false
		}
	}
