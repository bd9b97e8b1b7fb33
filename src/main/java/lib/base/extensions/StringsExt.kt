package lib.base.extensions

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Patterns
import androidx.annotation.ColorInt
import java.util.Locale

/**
 * Create [Spanned] with selected params from [String]
 * @param color color of text
 * @param style style of text
 * @param size size of text
 * @param isUnderline underline text
 */
fun String.toSpanned(
    @ColorInt
    color: Int? = null,
    style: Int? = null,
    size: Int? = null,
    isUnderline: Boolean = false
): Spanned =
    this.let { text ->
        SpannableStringBuilder(text).apply {
            // Every span below covers the whole text, from 0 to length; exclusive-exclusive means
            // text inserted at either edge later is not styled.
            if (isUnderline) {
                setSpan(UnderlineSpan(), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // The style value is passed straight to StyleSpan, so it is expected to be a Typeface
            // style constant such as bold or italic.
            if (style != null) {
                setSpan(StyleSpan(style), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // The true flag makes the size count as dip, so the same number gives the same
            // physical size on any screen density.
            if (size != null) {
                setSpan(
                    AbsoluteSizeSpan(size, true), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            if (color != null) {
                setSpan(
                    ForegroundColorSpan(color), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

        }
    }

/**
 * Creates special [Spanned] of string with selected color of target string
 * @param color color of text
 * @param spanText target string
 */
fun String.toSpanMatch(@ColorInt color: Int, spanText: String): Spanned =
    this.let { text ->
        return@let try {
            // If spanText is absent, indexOf returns -1 and setSpan throws on the negative start,
            // which lands in the catch below. Only the first match is colored; "a-b-a" with "a"
            // colors index 0 only.
            val startIndex = text.indexOf(spanText)
            val span = SpannableStringBuilder(text)
            span.setSpan(
                ForegroundColorSpan(color), startIndex, startIndex + spanText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            span
        } catch (e: Exception) {
            // target string not found: return the text without a span
            SpannedString.valueOf(text)
        }
    }

/**
 * Plus operation for [Spanned]
 * @param value for sum
 */
infix operator fun Spanned.plus(value: Spanned): Spanned = TextUtils.concat(this, value) as Spanned

/**
 * Uppercase first letter
 */
fun String.capitalize() =
    if (isNotEmpty())
        /**
         * Only a lowercase first char changes, using the default locale's titlecase; "élan"
         * becomes "Élan", "1abc" stays the same.
         */
        this.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
    else this

/**
 * Expression that checks if email is valid
 */
fun String.isEmailPattern() =
    Patterns.EMAIL_ADDRESS.matcher(this).matches()
