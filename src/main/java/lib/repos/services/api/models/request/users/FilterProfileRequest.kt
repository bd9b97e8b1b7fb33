/*
 * Wraps a map of string query pairs, empty by default, in a single request value.
 */
package lib.repos.services.api.models.request.users

data class FilterProfileRequest(
    val queries: Map<String, String> = mapOf(),
)
