/*
 * Pairs an id with a space number, each null unless supplied.
 */
package lib.repos.services.api.models.response.others.tags

data class Own(
    val id: Long? = null,
    val space: Int? = null,
)
