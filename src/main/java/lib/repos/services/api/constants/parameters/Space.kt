/*
 * Defines three spaces, each with an integer number from 0 to 2.
 */
package lib.repos.services.api.constants.parameters

enum class Space(val number: Int) {
    Unknown(0),
    Services(1),
    Needs(2),
}
