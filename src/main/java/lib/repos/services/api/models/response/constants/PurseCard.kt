/*
 * Immutable model of nine nullable fields, five Int and four String; data-class equality compares
 * all nine.
 */
package lib.repos.services.api.models.response.constants

data class PurseCard(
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
