/*
 * Holds two required, non-null strings named f and m, with no defaults.
 */
package lib.repos.services.api.models.response.constants

data class TextX(
    val f: String,
    val m: String
)
