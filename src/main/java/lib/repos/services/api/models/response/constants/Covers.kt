/*
 * Pairs an optional image string with an optional Set list.
 */
package lib.repos.services.api.models.response.constants

data class Covers(
    val img: String? = null,
    val sets: List<Set>? = null
)
