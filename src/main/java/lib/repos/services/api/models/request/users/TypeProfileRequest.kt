/*
 * Request model with optional height and weight, each defaulting to null.
 */
package lib.repos.services.api.models.request.users

data class TypeProfileRequest(
    val height: Int? = null,
    val weight: Int? = null
)
