/*
 * Immutable response model: a nullable Giftcat list plus four nullable image strings.
 */
package lib.repos.services.api.models.response.constants

data class Gifts(
        val giftcat: List<Giftcat>? = null,
        val img_big: String? = null,
        val img_category: String? = null,
        val img_huge: String? = null,
        val img_small: String? = null
)
