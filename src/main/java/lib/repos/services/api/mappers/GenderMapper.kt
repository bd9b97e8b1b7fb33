package lib.repos.services.api.mappers

import lib.repos.services.api.constants.parameters.Gender

/**
 * A null gender is sent as All.
 */
fun mapToGender(value: Gender?): Int {
    return (value ?: Gender.All).value
}

/**
 * A null or unknown number gives All, never null.
 */
fun mapToGender(value: Int?): Gender {
    return Gender.values().firstOrNull { it.value == value } ?: Gender.All
}

/**
 * All and any other value map to All.
 */
fun mapToOppositeGender(value: Gender): Gender {
    return when (value) {
        Gender.Man -> {
            Gender.Woman
        }
        Gender.Woman -> {
            Gender.Man
        }
        else -> {
            Gender.All
        }
    }
}
