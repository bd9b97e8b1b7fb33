/*
 * Pairs an optional id with an optional list of Background values, both defaulting to null.
 */
package lib.repos.services.api.models.response.constants

data class Set(
    val background: List<Background>? = null,
    val id: Long? = null
)
