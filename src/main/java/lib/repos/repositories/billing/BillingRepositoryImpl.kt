/*
 * Implements billing by running each call on the injected dispatcher and wrapping the API call in
 * handleRequest, with mapTo converting the raw reply. Both methods call api().setPayment, and
 * addContact passes a login with the PaymentService.AddContact value instead of product details.
 */
package lib.repos.repositories.billing

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import lib.repos.models.Data
import lib.repos.services.api.handleRequest
import lib.repos.services.api.mapTo
import lib.repos.services.api.constants.parameters.PaymentService
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.methods.ApiBase
import lib.repos.services.api.models.request.billing.PaymentRequest
import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.billling.PaymentResponse

/**
 * api is a factory that each request invokes, rather than one stored ApiBase instance.
 */
class BillingRepositoryImpl(
    private val dispatcher: CoroutineDispatcher,
    private val api: () -> ApiBase,
) : BillingRepository {

    /**
     * withContext runs the request on dispatcher and suspends the caller until handleRequest
     * returns its Data.
     */
    override suspend fun setPayment(item: PaymentRequest): Data<out BaseResponse> = withContext(dispatcher) {
        handleRequest(
            action = {
                api().setPayment(
                    product = item.product,
                    token = item.token,
                    currency = item.currency,
                    price = item.price,
                    approve = item.isApprove.mapToBoolean(),
                ).mapTo()
            }
        )
    }

    /**
     * The override declares no default, so Kotlin applies the interface's false when callers omit
     * isApprove.
     */
    override suspend fun addContact(login: String, isApprove: Boolean): Data<PaymentResponse> = withContext(dispatcher) {
        handleRequest(
            action = { api().setPayment(login, PaymentService.AddContact.value, isApprove.mapToBoolean()).mapTo() }
        )
    }

}
