/*
 * Common response fields that subclasses such as PaymentResponse inherit; errno defaults to zero.
 */
package lib.repos.services.api.models.response.base

open class BaseResponse {
    val detail: Detail? = null
    val errno: Int = 0
    val error: String? = null
    val sid: String? = null
}
