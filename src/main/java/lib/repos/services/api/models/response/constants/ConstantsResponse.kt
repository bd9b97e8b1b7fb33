/*
 * Groups one response into nullable nested sections, each null by default, so absent sections stay
 * null.
 */
package lib.repos.services.api.models.response.constants

import lib.repos.services.api.models.response.base.BaseResponse

data class ConstantsResponse(
    val animations: Animations? = null,
    val covers: Covers? = null,
    val gifts: Gifts? = null,
    val logon: Logon? = null,
    val phone_pref: String? = null,
    val proof: Proof? = null,
    val rulezconst: Rulezconst? = null,
    val service: Service? = null,
    val sticks: Sticks? = null,
    val text: Text? = null,
    val `var`: Var? = null
): BaseResponse()
