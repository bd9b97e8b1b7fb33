/*
 * Holds eight nullable fields, all null by default; data-class equality compares every one of
 * them.
 */
package lib.repos.services.api.models.response.constants

data class EliteCard(
    val amount: Int? = null,
    val desc: String? = null,
    val label: String? = null,
    val lotid: Int? = null,
    val notify: String? = null,
    val period: Int? = null,
    val select: Int? = null,
    val service: String? = null
)
