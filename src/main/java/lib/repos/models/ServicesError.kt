/*
 * Errors from outside services. Only GoogleBilling extends it, with an optional code and message.
 */
package lib.repos.models

sealed class ServicesError private constructor(val code: Int? = null, message: String? = null) : ErrorType.Common(message = message) {
    class GoogleBilling(code: Int? = null, message: String? = null) : ServicesError(code, message)
}
