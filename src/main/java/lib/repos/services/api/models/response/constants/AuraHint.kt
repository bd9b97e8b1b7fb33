/*
 * Pairs a required id with a TextX value; neither may be null.
 */
package lib.repos.services.api.models.response.constants

data class AuraHint(
    val id: Long,
    val text: TextX
)
