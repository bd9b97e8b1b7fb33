/*
 * Converts Gender to and from its Int value, falling back to Gender.All, and swaps Man and Woman.
 */
package lib.repos.services.api.mappers

import lib.repos.services.api.constants.parameters.Gender

fun Gender?.mapToGender(): Int {
    return (this ?: Gender.All).value
}

/**
 * An Int that matches no Gender value gives Gender.All.
 */
fun Int?.mapToGender(): Gender {
    return Gender.values().firstOrNull { it.value == this } ?: Gender.All
}

/**
 * Any Gender other than Man or Woman maps to All.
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
