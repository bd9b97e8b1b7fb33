/*
 * Has the same fields as EliteCard but is a separate type, so neither converts to the other
 * implicitly.
 */
package lib.repos.services.api.models.response.constants

data class EliteCardCloud(
    val amount: Int? = null,
    val desc: String? = null,
    val label: String? = null,
    val lotid: Int? = null,
    val notify: String? = null,
    val period: Int? = null,
    val select: Int? = null,
    val service: String? = null
)
