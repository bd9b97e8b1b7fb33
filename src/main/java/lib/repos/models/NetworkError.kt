/*
 * Network failure kinds as subtypes of ErrorType.Common. The private constructor lets only the
 * nested classes extend it directly, and only Unknown passes on a code and message.
 */
package lib.repos.models

sealed class NetworkError private constructor(val code: Int? = null, message: String? = null) : ErrorType.Common(message) {
    open class Unknown(code: Int? = null, message: String? = null) : NetworkError(code = code, message = message)

    object NotFound : NetworkError()

    object BadRequest : NetworkError()

    object NotModified : NetworkError()

    object Forbidden : NetworkError()

    object BadDataFormat : NetworkError()

    object Unauthorized : NetworkError()
}
