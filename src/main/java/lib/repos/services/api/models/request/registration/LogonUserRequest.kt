/*
 * Holds an optional login and password, fixed once built, plus qip and captcha fields that stay
 * reassignable.
 */
package lib.repos.services.api.models.request.registration

data class LogonUserRequest(
    val login: String? = null,
    val password: String? = null,
    var qip: Int? = null,
    var captchaToken: String? = null,
    var captchaCode: String? = null,
)
