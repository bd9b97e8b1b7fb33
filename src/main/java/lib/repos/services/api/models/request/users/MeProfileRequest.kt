/*
 * Holds optional activity text plus languages and queries maps, both empty by default.
 */
package lib.repos.services.api.models.request.users

data class MeProfileRequest(
    val activity: String? = null,
    val languages: Map<String, String> = emptyMap(),
    val queries: Map<String, String> = emptyMap()
)
