/*
 * Gives each API error kind its own numeric code and passes that code and the message up to
 * NetworkError.Unknown, so callers can handle them as network errors.
 */
package lib.repos.services.api.models.errors

import lib.repos.models.NetworkError

/**
 * Sealed, so a when over ApiError can cover every subclass without an else branch.
 */
sealed class ApiError(code: Int? = null, message: String? = null): NetworkError.Unknown(code, message) {
    /**
     * Only subclass whose code comes from the caller; every other subclass fixes its own, e.g.
     * NotFound always passes 2.
     */
    class Unknown(code: Int, message: String? = null): ApiError(code, message)
    /**
     * The error text becomes the parent's message, and the code is always 16.
     */
    class Captcha(val picUrl: String, val picId: String, val error: String? = null): ApiError(16, error)
    class NotFound(val sid: String? = null, message: String? = null): ApiError(2, message)
    class UserExist(message: String? = null): ApiError(4, message)
    class InvalidAttempts(message: String? = null): ApiError(7, message)
    class ConfirmRequired(message: String? = null): ApiError(6, message)
    class PremiumRequired(message: String? = null): ApiError(8, message)
    class IncorrectParams(message: String? = null): ApiError(3, message)
    class BadData(message: String? = null): ApiError(11, message)
    class RequestTimeout(message: String? = null): ApiError(15, message)
    class PermissionDenied(message: String? = null): ApiError(18, message)
    class WorksOnServer(message: String? = null): ApiError(1000, message)
    class ServerError(message: String? = null): ApiError(10, message)
    class AuthRequired(message: String? = null): ApiError(1, message)
    class LowBalance(message: String? = null): ApiError(17, message)
}
