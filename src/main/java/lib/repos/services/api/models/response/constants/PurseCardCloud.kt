/*
 * Mirrors PurseCard's nine nullable fields exactly, yet as a distinct type its instances never
 * equal a PurseCard.
 */
package lib.repos.services.api.models.response.constants

data class PurseCardCloud(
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
