/*
 * Builds sized photo URLs by swapping each "@" in a nullable URL for a size token. Fixed tokens
 * come from the named helpers, and custom tokens are composed by photoFormat. Null or blank URLs
 * always give an empty string.
 */
package lib.logic.extensions

import android.content.res.Resources
import java.util.Locale

fun String?.photo100x100(): String {
    return replyTo("m_")
}
fun String?.photo100x150(): String {
    return replyTo("t_")
}
fun String?.photo42x62(): String {
    return replyTo("s_")
}

fun String?.photo640x480(): String {
    return replyTo("b_")
}

fun String?.photoC100(): String {
    return replyTo("c100_")
}

fun String?.photoC225(): String {
    return replyTo("c225_")
}

fun String?.photoC350(): String {
    return replyTo("c350_")
}

fun String?.photoX100(): String {
    return replyTo("x100_")
}

fun String?.photoX200(): String {
    return replyTo("x200_")
}

fun String?.photoX300(): String {
    return replyTo("x300_")
}

fun String?.photoX400(): String {
    return replyTo("x400_")
}

/**
 * The token is the multiplier followed by "x" with no trailing underscore, so the default turns
 * "@" into "2x".
 */
fun String?.photoX(multiplier: Int = 2): String {
    return replyTo("${multiplier}x")
}

fun String?.photoX500(): String {
    return replyTo("500x500|c_")
}

fun String?.photoFormat(
    width: Int,
    height: Int,
    cadr: Boolean = false,
    mosaic: Int = 0,
    blur: Boolean = false,
): String {
    // The "|" separator appears only when at least one flag is set. Flags then follow in the fixed
    // order c, m, b.
    val sign = if (cadr || blur || mosaic > 0) "|" else ""
    val c = if (cadr) "c" else ""
    val m = if (mosaic > 0) "m%d".format(Locale.ROOT, mosaic) else ""
    val b = if (blur) "b" else ""
    // Locale.ROOT keeps ASCII digits on any device locale. For example, 200, 300, cadr = true,
    // mosaic = 3 gives "200x300|cm3", which becomes "200x300|cm3_". Blur alone gives "200x300|b_",
    // and no flags gives "200x300_".
    val format = "%dx%d%s%s%s%s".format(Locale.ROOT, width, height, sign, c, m, b)
    return replyTo("${format}_")
}

fun String?.photoSquareScreenWidth(): String {
    // Uses the system display metrics, so the size is the full screen width in pixels and is not
    // tied to any window.
    val size = Resources.getSystem().displayMetrics.widthPixels
    return photoFormat(size, size, true)
}

fun String?.photoSquareScreenHeight(): String {
    val size = Resources.getSystem().displayMetrics.heightPixels
    return photoFormat(size, size, true)
}

fun String?.photoScreenSize(factor: Float = 1f): String {
    // toInt truncates, so factor 0.5 on 1080x1920 gives "540x960_".
    val width = (Resources.getSystem().displayMetrics.widthPixels * factor).toInt()
    val height = (Resources.getSystem().displayMetrics.heightPixels * factor).toInt()
    return photoFormat(width, height)
}

// Substitutes the "@" placeholder in the photo url with the size prefix; blank or null urls give ""
private fun String?.replyTo(to: String): String {
    return this?.takeIf { !it.isBlank() }?.replace("@", to) ?: ""
}
