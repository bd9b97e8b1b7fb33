/*
 * Holds five optional card lists; each is nullable with a null default, so a Service built with no
 * arguments has every list null rather than empty.
 */
package lib.repos.services.api.models.response.constants

data class Service(
    val elite_card: List<EliteCard>? = null,
    val elite_card_cloud: List<EliteCardCloud>? = null,
    val purse_card: List<PurseCard>? = null,
    val purse_card_cloud: List<PurseCardCloud>? = null,
    val purse_up_card: List<PurseUpCard>? = null
)
