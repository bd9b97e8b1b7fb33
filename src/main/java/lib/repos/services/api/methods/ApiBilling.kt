package lib.repos.services.api.methods

import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.billling.PaymentResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiBilling {

    /**
     * Same endpoint as the overload below; Kotlin picks by argument types, and a null currency,
     * price or approve drops that query parameter.
     */
    @GET("a-mapi_payment")
    suspend fun setPayment(
        @Query("product") product: String,
        @Query("token") token: String,
        @Query("currency") currency: String?,
        @Query("price") price: Double?,
        @Query("approve") approve: Int?
    ): Response<BaseResponse>

    /**
     * Returns PaymentResponse rather than BaseResponse, so the two overloads parse the same path
     * differently.
     */
    @GET("a-mapi_payment")
    suspend fun setPayment(
        @Query("login") login: String,
        @Query("service") service: String,
        @Query("approve") approve: Int
    ): Response<PaymentResponse>

}
