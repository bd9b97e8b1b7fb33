/*
 * Immutable holder for client id, secret, grand, redirect URL and code.
 */
package lib.repos.services.instagram.models.request

data class TokenRequest(
    val clientId: String,
    val secret: String,
    val grand: String,
    val redirectUrl: String,
    val code: String
)
