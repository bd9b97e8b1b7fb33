/*
 * Payment data: currency and price may be null, and isApprove defaults to true.
 */
package lib.repos.services.api.models.request.billing

data class PaymentRequest(val product: String, val token: String, val currency: String?, val price: Double?, val isApprove: Boolean = true)
