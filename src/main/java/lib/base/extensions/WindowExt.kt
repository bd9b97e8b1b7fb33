/*
 * Reads system-bar and keyboard inset sizes, and switches window flags and system-bar appearance.
 * On Android R and newer it uses the WindowInsets type API and WindowInsetsController; earlier
 * versions use systemWindowInset values and systemUiVisibility flags. Each setter changes only the
 * bit or flag it owns and leaves the others as they were.
 */
package lib.base.extensions

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

val WindowInsets.top: Int
    get() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            getInsets(WindowInsets.Type.statusBars()).top
        else @Suppress("DEPRECATION") systemWindowInsetTop

val WindowInsets.bottom: Int
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            getInsets(WindowInsets.Type.navigationBars()).bottom
        else @Suppress("DEPRECATION") systemWindowInsetBottom

/**
 * Below R there is no IME inset here, so the value is always 0 and bottomPadding falls back to the
 * bar inset.
 */
val WindowInsets.keyboard: Int
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            getInsets(WindowInsetsCompat.Type.ime()).bottom else 0

/**
 * Uses the keyboard height while it is open, otherwise the navigation bar inset: with keyboard 800
 * and bar 48 the result is 800.
 */
val WindowInsets.bottomPadding: Int
    get() = if (keyboard > 0) keyboard else bottom

/**
 * [isLight] true clears the light status bar appearance (light icons)
 */
fun Window.setStatusBarLight(isLight: Boolean) {
	when {
		Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
			// isLight true writes 0 under the light-status mask, which turns dark icons off. The
			// mask keeps all other appearance bits unchanged.
			val appearance = if (isLight) 0
			else WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
			decorView.windowInsetsController?.setSystemBarsAppearance(
				appearance, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
			)
		}
		// Before M neither branch matches, so the call does nothing.
		Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> {
			decorView.systemUiVisibility = if (isLight) {
				decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
			} else {
				decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
			}
		}
	}
}

fun Window.setNavigationBarLight(isLight: Boolean) {
	when {
		Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
			val appearance = if (isLight) 0 else WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
			decorView.windowInsetsController?.setSystemBarsAppearance(
				appearance, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
			)
		}

		Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> {
			decorView.systemUiVisibility = if (isLight) {
				decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
			} else {
				decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
			}
		}
	}
}

/**
 * Enable or disable edgeToEdge
 */
fun Window.setEdgeToEdge(isEdgeToEdge: Boolean) {
	// Colors are only made transparent when enabling; disabling leaves them as they are.
	if (isEdgeToEdge) {
		setStatusBarColor(Color.TRANSPARENT)
		setNavigationBarColor(Color.TRANSPARENT)
	}

	// On R and newer, decor fitting is turned off so content draws behind the bars. Earlier
	// versions set or clear the three layout flags together.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
		// Setting Status bar and Navigation bar areas
		WindowCompat.setDecorFitsSystemWindows(this, !isEdgeToEdge)
	} else {
		decorView.systemUiVisibility = if (isEdgeToEdge)
			decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		else
			decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv() and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv() and View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv()
	}
}

fun Window.setNoLimits(isNoLimits: Boolean) {
	if (isNoLimits) {
		addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
	} else {
		clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
	}
}

fun Window.setKeepScreenOn(isScreenOn: Boolean) {
	if (isScreenOn) {
		addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
	} else {
		clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
	}
}
