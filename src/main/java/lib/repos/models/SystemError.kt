/*
 * Device-side failure kinds such as a timeout or an unknown host. Only Unknown carries a message,
 * and the rest are singletons.
 */
package lib.repos.models

sealed class SystemError private constructor(message: String? = null) : ErrorType.Common(message) {

    class Unknown(message: String? = null) : SystemError(message = message)

    object Timeout : SystemError()

    object NoNetwork : SystemError()

    object SslHandshake : SystemError()

    object UnknownHost : SystemError()
}
