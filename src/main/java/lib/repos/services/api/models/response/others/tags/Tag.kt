/*
 * Holds one tag's id, name, allowed value and category number, name and emoji, all nullable.
 */
package lib.repos.services.api.models.response.others.tags

data class Tag(
    val allowed: Int? = null,
    val category: Int? = null,
    val category_emoji: String? = null,
    val category_name: String? = null,
    val id: Long? = null,
    val name: String? = null,
)
