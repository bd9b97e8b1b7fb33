/*
 * Holds the integer gender codes: 0 for all, 1 for male, 2 for female.
 */
package lib.repos.services.api.constants.parameters

object User {
    const val GENDER_ALL = 0
    const val GENDER_MALE = 1
    const val GENDER_FEMALE = 2
}
