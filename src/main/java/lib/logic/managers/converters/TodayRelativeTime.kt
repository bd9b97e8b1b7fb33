/*
 * Closed set of same-day relative times extending RelativeTime.Today, each Parcelable.
 */
package lib.logic.managers.converters

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class TodayRelativeTime: RelativeTime.Today() {
    @Parcelize
    class MinutesAgo(val value: Long? = null): TodayRelativeTime(), Parcelable

    @Parcelize
    class HoursAgo(val value: Long? = null): TodayRelativeTime(), Parcelable

    @Parcelize
    object Online : TodayRelativeTime(), Parcelable
}
