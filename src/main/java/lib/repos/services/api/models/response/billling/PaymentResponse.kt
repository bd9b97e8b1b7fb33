/*
 * Payment result model that adds ten nullable fields to those inherited from BaseResponse.
 */
package lib.repos.services.api.models.response.billling

import lib.repos.services.api.models.response.base.BaseResponse

/**
 * The equals, hashCode, toString and copy generated for this data class cover only these ten
 * fields, not the inherited ones.
 */
data class PaymentResponse(
    val approve: Int? = null,
    val balance: Int? = null,
    val bonus: Int? = null,
    val cost: Int? = null,
    val elite_t: Int? = null,
    val karma: String? = null,
    val msg: String? = null,
    val pstn_city: Int? = null,
    val pstn_site: Int? = null,
    val vip_t: Int? = null
): BaseResponse()
