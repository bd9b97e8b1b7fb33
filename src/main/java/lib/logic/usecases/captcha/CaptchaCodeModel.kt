/*
 * Pairs a captcha id with the code entered for it.
 */
package lib.logic.usecases.captcha

data class CaptchaCodeModel(
    val id: String,
    val code: String
)
