/*
 * Helpers for building a Birthday model, either from a user's dotted birth string or from an age.
 */
package lib.logic.extensions

import lib.repos.services.api.constants.parameters.Birthday
import lib.repos.services.api.models.response.user.BaseUser
import org.threeten.bp.LocalDateTime

/**
 * When any of year, month or day is missing, the date is rebuilt as today minus age years. For
 * example, age 30 becomes today's day and month 30 years ago. It throws if age is also null.
 */
@Throws(IllegalStateException::class)
fun Birthday.getDate(): Birthday {
    val age = this.age
    val year = this.year
    val month = this.month
    val day = this.day

    return if (year == null || month == null || day == null) {
        checkNotNull(age) { "Wrong model state" }
        val date = LocalDateTime.now().minusYears(age.toLong())
        copy(year = date.year, month = date.monthValue, day = date.dayOfMonth)
    } else this
}

/**
 * Splits birth on dots in day.month.year order. For example, "05.11.1990" gives day 5, month 11
 * and year 1990. Missing or non-numeric parts become null.
 */
fun BaseUser.getBirthday(age: Int? = null): Birthday {
    val splBirth = birth?.split(".")
    val day = splBirth?.getOrNull(0)?.toIntOrNull()
    val month = splBirth?.getOrNull(1)?.toIntOrNull()
    val year = splBirth?.getOrNull(2)?.toIntOrNull()

    return Birthday(
        day = day,
        month = month,
        year = year,
        age = age
    )
}
