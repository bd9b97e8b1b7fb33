/*
 * Result types of the relative-time formatter. Each carries preformatted strings and is Parcelable
 * through the Parcelize plugin, so it can be put in a Bundle.
 */
package lib.logic.managers.converters

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

sealed interface RelativeTime: Parcelable {

    @Parcelize
    class BeforeYesterday(val time: String): RelativeTime
    @Parcelize
    class DateTime(val date: String, val time: String): RelativeTime
    @Parcelize
    class Tomorrow(val time: String): RelativeTime
    @Parcelize
    class Yesterday(val time: String): RelativeTime
    @Parcelize
    open class Today(): RelativeTime
}
