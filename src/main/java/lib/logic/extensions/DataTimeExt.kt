/*
 * Conversions between epoch timestamps and threeten date, time and text values. Mind the units:
 * some helpers take milliseconds and others take seconds. All of them default to the system time
 * zone.
 */
package lib.logic.extensions

import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import kotlin.math.abs

/**
 * Takes epoch milliseconds and returns the calendar date in zoneId.
 */
fun Long.getLocalDateMs(
    zoneId: ZoneId = ZoneId.systemDefault()
): LocalDate {
    val date = LocalDateTime.ofInstant(
        org.threeten.bp.Instant.ofEpochMilli(this), zoneId
    ).atZone(zoneId).toLocalDate()

    return date
}

/**
 * Builds the current wall-clock time and interprets it in zoneId to get epoch seconds.
 */
inline fun getEpochSecond(
    zoneId: ZoneId = ZoneId.systemDefault()
): Long {
    return LocalDateTime.now()
        .atZone(zoneId)
        .toEpochSecond()
}

/**
 * Hours are total hours and do not wrap at a day. For example, 90061 seconds formats as
 * "25:01:01".
 */
inline fun Duration.toTimerFormat(): String = this.run {
    String.format(
        "%02d:%02d:%02d",
        toHours(),
        toMinutesPart(),
        toSecondsPart()
    )
}

/**
 * The receiver is epoch seconds, not milliseconds, and the output is formatted with the given
 * pattern, "HH:mm" by default.
 */
inline fun Long.toFormatTime(
    format: String = "HH:mm",
    zoneId: ZoneId = ZoneId.systemDefault()
): String = this.run {
    LocalDateTime.ofInstant(
        Instant.ofEpochSecond(this),
        zoneId
    ).format(
        DateTimeFormatter.ofPattern(format)
    )
}

/**
 * Counts calendar-day boundaries rather than 24-hour spans, and ignores order. For example, 23:59
 * and 00:01 on the next day give 1.
 */
inline fun Long.getBetweenDays(
    seconds: Long,
    zone: ZoneId = ZoneId.systemDefault()
): Long {
    val localDate1 = LocalDateTime.ofInstant(
        Instant.ofEpochSecond(this),
        zone
    ).toLocalDate()

    val localDate2 = LocalDateTime.ofInstant(
        Instant.ofEpochSecond(seconds),
        zone
    ).toLocalDate()

    return abs(localDate1.toEpochDay() - localDate2.toEpochDay())
}

/**
 * Millisecond version of getBetweenDays that compares against the current time by default.
 */
inline fun Long.getBetweenDaysMs(
    milliseconds: Long = System.currentTimeMillis(),
    zone: ZoneId = ZoneId.systemDefault()
): Long {
    val localDate = LocalDateTime.ofInstant(
        org.threeten.bp.Instant.ofEpochMilli(this),
        zone
    ).toLocalDate()

    val localDateNow = LocalDateTime.ofInstant(
        org.threeten.bp.Instant.ofEpochMilli(milliseconds),
        zone
    ).toLocalDate()

    return abs(localDate.toEpochDay() - localDateNow.toEpochDay())
}
