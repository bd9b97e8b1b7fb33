/*
 * Holds one card entry from an API response, with nullable fields that default to null so absent
 * values stay null.
 */
package lib.repos.services.api.models.response.constants

data class PurseUpCard(
    val amount: Int? = null,
    val bonus: Int? = null,
    val desc: String? = null,
    val exactprice: Int? = null,
    val label: String? = null,
    val lotid: Int? = null,
    val notify: String? = null,
    val select: Int? = null,
    val service: String? = null
)
