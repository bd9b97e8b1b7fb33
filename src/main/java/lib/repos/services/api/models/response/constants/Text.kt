/*
 * Wraps a required list of AuraHint values; unlike most models here it has no null default.
 */
package lib.repos.services.api.models.response.constants

data class Text(
    val aura_hints: List<AuraHint>
)
