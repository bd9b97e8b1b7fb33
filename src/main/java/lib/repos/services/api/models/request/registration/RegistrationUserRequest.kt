/*
 * Carries a registration request as one immutable value, where most fields default to null so that
 * a caller can fill in only the values it has.
 */
package lib.repos.services.api.models.request.registration

import lib.repos.services.api.constants.parameters.Birthday
import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.constants.parameters.Purpose

/**
 * conditions and isSureGender are plain Booleans that fall back to false, while isRegDeviceId
 * stays null when it is not given.
 */
data class RegistrationUserRequest(
    val login: String? = null,
    val name: String? = null,
    val activity: String? = null,
    val purpose: Purpose? = null,
    val birthday: Birthday? = null,
    val gender: Gender? = null,
    val oppositeGender: Gender? = null,
    val status: String? = null,
    val conditions: Boolean = false,
    val isSureGender: Boolean = false,
    val isRegDeviceId: Boolean? = null,
    val match: List<Int>? = null,
    val orientation: Int? = null,
    val identity: Int? = null,
    val appear: Int? = null,
    val countryCode: Int? = null,
    val regionCode: Int? = null,
    val cityCode: Int? = null,
)
