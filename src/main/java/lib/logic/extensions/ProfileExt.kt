/*
 * Derives profile values: the age search range, elite and trial flags, and a formatted premium end
 * date.
 */
package lib.logic.extensions

import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.models.response.user.BaseUser
import lib.repos.services.api.models.response.user.profile.ProfileResponse

/**
 * A stored meet bound wins. Otherwise age 30 gives 25, age 20 gives 18, and no age gives 18.
 */
val ProfileResponse?.fromAge: Int
    get() = this?.blocks?.meet?.m_bage ?: (this?.age?.minus(5)?.coerceAtLeast(18) ?: 18)

/**
 * A stored bound wins. Otherwise age 30 gives 35, age 97 is capped at 99, and no age gives 99.
 */
val ProfileResponse?.toAge: Int
    get() = this?.blocks?.meet?.m_tage ?: (this?.age?.plus(5)?.coerceAtMost(99) ?: 99)

val BaseUser?.isElite: Boolean
    get() = this?.elite?.mapToBoolean() ?: false

val ProfileResponse.isTrial: Boolean
    get() = this.elite_trial.mapToBoolean()

/**
 * Returns null when elite_t is null.
 */
fun ProfileResponse.getPremiumEnd(format: String = "dd.MM.yyyy"): String? {
    return this.elite_t?.toFormatTime(format)
}
