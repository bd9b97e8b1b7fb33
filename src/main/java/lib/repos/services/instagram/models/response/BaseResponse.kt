/*
 * Shared base for responses whose code and error fields default to null.
 */
package lib.repos.services.instagram.models.response

open class BaseResponse {
    val code: Int? = null
    val error_message: String? = null
    val error_type: String? = null
}
