/*
 * Turns an epoch timestamp in seconds into a RelativeTime bucket for display in a given zone,
 * which defaults to the system zone. getRelativeTime compares the instant with the current time
 * both as an exact duration and as a calendar-day difference. getShortRelativeTime then collapses
 * the finest same-day buckets into one coarser one.
 */
package lib.logic.managers.converters

import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

fun Long.getShortRelativeTime(zone: ZoneId = ZoneId.systemDefault()): RelativeTime {
    // Any Online or MinutesAgo result becomes HoursAgo with no argument, so 5 minutes ago reads
    // the same as 90 minutes ago.
    return getRelativeTime(zone).let {
        when (it) {
            is TodayRelativeTime.Online,
            is TodayRelativeTime.MinutesAgo -> TodayRelativeTime.HoursAgo()
            else -> it
        }
    }
}

fun Long.getRelativeTime(zoneId: ZoneId = ZoneId.systemDefault()): RelativeTime {
    // The receiver is seconds since the epoch, not milliseconds.
    val date = LocalDateTime.ofInstant(Instant.ofEpochSecond(this), zoneId)
    val today = LocalDateTime.now(zoneId)
    val dayDate = date.toLocalDate()
    val dayToday = today.toLocalDate()

    // Duration parts truncate toward zero, so 89 minutes gives toHours 1 and toMinutes 89.
    val difference = Duration.between(date, today)
    val hoursDifference = difference.toHours()
    val minutesDifference = difference.toMinutes()
    val secondsDifference = difference.seconds

    // Counts calendar days, so 23:50 yesterday against 00:10 today gives 1 even though only 20
    // minutes passed, and the same-day branches do not apply.
    val epochDayDifference = dayToday.toEpochDay() - dayDate.toEpochDay()

    when {
        // The first matching branch wins. 5 s gives Online, 12 min gives MinutesAgo(12), 45 min
        // gives MinutesAgo(), 90 min gives HoursAgo() and 5 h gives HoursAgo(5).
        secondsDifference < 10 && epochDayDifference == 0L -> {
            return TodayRelativeTime.Online
        }
        minutesDifference < 30 && epochDayDifference == 0L -> {
            return TodayRelativeTime.MinutesAgo(minutesDifference)
        }
        hoursDifference < 1 && epochDayDifference == 0L -> {
            return TodayRelativeTime.MinutesAgo()
        }
        hoursDifference < 2 && epochDayDifference == 0L -> {
            return TodayRelativeTime.HoursAgo()
        }
        hoursDifference < 24 && epochDayDifference == 0L -> {
            return TodayRelativeTime.HoursAgo(hoursDifference)
        }
        // A difference of -1 means the timestamp falls on the next calendar day.
        epochDayDifference == -1L -> {
            return RelativeTime.Tomorrow(String.format("%02d:%02d", date.hour, date.minute))
        }
        epochDayDifference == 1L -> {
            return RelativeTime.Yesterday(String.format("%02d:%02d", date.hour, date.minute))
        }
        epochDayDifference == 2L -> {
            return RelativeTime.BeforeYesterday(String.format("%02d:%02d", date.hour, date.minute))
        }
        // Any other day difference, including two or more days ahead, shows as day.month, with the
        // year added only when it differs from the current year.
        today.year == date.year -> {
            return RelativeTime.DateTime(
                date = String.format("%02d.%02d", date.dayOfMonth, date.monthValue),
                time = String.format("%02d:%02d", date.hour, date.minute)
            )
        }
        else -> {
            return RelativeTime.DateTime(
                date = String.format("%02d.%02d.%d", date.dayOfMonth, date.monthValue, date.year),
                time = String.format("%02d:%02d", date.hour, date.minute)
            )
        }
    }
}
