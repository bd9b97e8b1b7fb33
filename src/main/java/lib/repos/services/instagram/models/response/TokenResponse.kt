/*
 * Access token and user id; data-class equality ignores the inherited error fields.
 */
package lib.repos.services.instagram.models.response

data class TokenResponse(
    val access_token: String,
    val user_id: Long
) : BaseResponse()
