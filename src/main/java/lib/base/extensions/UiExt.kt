/*
 * Converts between dp, sp and pixels, reads screen size, resources and colors, and configures
 * dialog windows. Screen size and density helpers read Resources.getSystem(), so they follow the
 * device display rather than any one Context. The ViewDataBinding helpers forward to the Context
 * versions through the binding's context. setDialogSettings relies on the light-bar setters from
 * the window extensions.
 */
package lib.base.extensions

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.ViewDataBinding
import kotlin.math.abs

val screenWidth: Int
    get() = Resources.getSystem().displayMetrics.widthPixels

val screenHeight: Int
    get() =  Resources.getSystem().displayMetrics.heightPixels

val screenSize: Size get() = Size(screenWidth, screenHeight)

fun Resources.getFloatRes(floatId: Int): Float {
    val value = TypedValue()
    getValue(floatId, value, true)
    return value.float
}

/**
 * Scales dp to pixels by display density: 16.toPx at density 2.75 is 44f.
 */
inline val Number.toPx: Float
	get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics)

/**
 * Multiplies by density just as toPx does, so 10.toDp at density 3 is 30f.
 */
inline val Int.toDp: Float
    get() = this * Resources.getSystem().displayMetrics.density

/**
 * Truncates rather than rounds: 10 at density 2.625 gives 26.25, then 26.
 */
inline val Int.toDpI: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

inline val Float.toDp: Float
    get() = this * Resources.getSystem().displayMetrics.density

/**
 * Multiplies by scaledDensity, which includes the user's font scale: 14.toSp at density 2 with
 * font scale 1.5 is 42f.
 */
inline val Int.toSp: Float
    get() = this * Resources.getSystem().displayMetrics.scaledDensity

inline val Float.toSp: Float
    get() = this * Resources.getSystem().displayMetrics.scaledDensity

fun Context.getDimenPx(@DimenRes id: Int) = resources.getDimensionPixelSize(id)

/**
 * Turns a dimension back into sp units. The pixel size is rounded before dividing, so a 42 px
 * dimen at scaledDensity 3 gives 14f.
 */
fun Context.getFontSizePixels(@DimenRes fontSize: Int): Float {
    return resources.getDimensionPixelSize(fontSize) / resources.displayMetrics.scaledDensity
}

fun Context.getColorRes(@ColorRes colorId: Int): Int {
    return ContextCompat.getColor(this, colorId)
}

fun ViewDataBinding.getString(@StringRes id: Int, vararg args: String): String {
    return context.getString(id, *args)
}

/**
 * getDimension already returns pixels, so the value is applied as PX and not scaled again; 14sp
 * at scaledDensity 3 is 42 from getDimension, and 42 here.
 */
fun Context.getTextSizePx(@DimenRes size: Int): Int =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_PX, resources.getDimension(size), resources.displayMetrics
    ).toInt()

val Any.TAG: String
    get() = javaClass.simpleName

/**
 * Both axis distances must be strictly under the threshold. With the default 10, (0,0) and (9,9)
 * match, but (0,0) and (10,0) do not.
 */
fun PointF.isSamePoint(item: PointF, threshold: Float = 10f): Boolean {
    return abs(x - item.x) < threshold && abs(y - item.y) < threshold
}

fun ViewDataBinding.getDimenPx(@DimenRes id: Int) = context.getDimenPx(id)

fun Context.getColorList(@ColorRes color: Int): ColorStateList? =
    ContextCompat.getColorStateList(this, color)

fun ViewDataBinding.getColorList(@ColorRes color: Int): ColorStateList? =
    context.getColorList(color)

fun ViewDataBinding.getColorRes(@ColorRes color: Int) =
    context.getColorRes(color)

fun ViewDataBinding.getDrawable(@DrawableRes id: Int): Drawable? =
    ResourcesCompat.getDrawable(context.resources, id, null)

fun Dialog.setSoftInputMode(view: View) {
    window?.setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    )
}

fun Window.setDialogSettings(
	isStatusBarLight: Boolean,
	isNavigationBarLight: Boolean,
	isDimBehind: Boolean = true,
	background: Int = android.R.color.white,
	@ColorRes statusBarColor: Int = android.R.color.transparent,
	@ColorRes navigationBarColor: Int = android.R.color.transparent
) {
	// Light-bar appearance is set first. The bar colors below are resolved from color resources
	// against the window's context.
	setStatusBarLight(isStatusBarLight)
	setNavigationBarLight(isNavigationBarLight)
	setBackgroundDrawableResource(background)
	setStatusBarColor(ContextCompat.getColor(context, statusBarColor))
	setNavigationBarColor(ContextCompat.getColor(context, navigationBarColor))
	// The dim flag is only cleared here, never added, so passing true keeps whatever the window
	// already has.
	if (!isDimBehind) clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
}
