/*
 * Holds a captcha id, its url and an optional message.
 */
package lib.logic.usecases.captcha

data class CaptchaVerifyModel(
    val id: String,
    val url: String,
    val message: String? = null
)
