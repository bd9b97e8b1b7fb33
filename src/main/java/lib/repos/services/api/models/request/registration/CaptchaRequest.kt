/*
 * Pairs a required code string with a required id string, neither reassignable.
 */
package lib.repos.services.api.models.request.registration

data class CaptchaRequest(val code: String, val id: String)
