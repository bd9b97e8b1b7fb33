/*
 * Declares suspending billing operations, each returning its outcome wrapped in Data.
 */
package lib.repos.repositories.billing

import lib.repos.models.Data
import lib.repos.services.api.models.request.billing.PaymentRequest
import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.billling.PaymentResponse

interface BillingRepository {

    suspend fun setPayment(item: PaymentRequest): Data<out BaseResponse>

    /**
     * isApprove defaults to false, so a call with only a login sends an unapproved request.
     */
    suspend fun addContact(login: String, isApprove: Boolean = false): Data<PaymentResponse>
}
