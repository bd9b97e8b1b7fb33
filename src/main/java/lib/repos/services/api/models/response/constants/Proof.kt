/*
 * Holds two nullable string lists; either stays null unless passed in.
 */
package lib.repos.services.api.models.response.constants

data class Proof(
        val man: List<String>? = null,
        val woman: List<String>? = null
)
