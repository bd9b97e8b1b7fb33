/*
 * Immutable, all-optional set of main profile fields. Every property defaults to null and queries
 * to an empty map, so a caller sets only what it has. Location can be given both as Int values and
 * as name strings.
 */
package lib.repos.services.api.models.request.users

import lib.repos.services.api.constants.parameters.Birthday
import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.constants.parameters.Orientation

data class MainProfileRequest(
    val name: String? = null,
    val nick: String? = null,
    val gender: Gender? = null,
    val age: Int? = null,
    val birthday: Birthday? = null,
    val country: Int? = null,
    val region: Int? = null,
    val city: Int? = null,
    val countryName: String? = null,
    val regionName: String? = null,
    val cityName: String? = null,
    val orientation: Orientation? = null,
    val queries: Map<String, String> = emptyMap()
)
