/*
 * Registration state. Null marks unset optional values, configPosition starts at -1 and both
 * first-time flags start at true.
 */
package lib.repos.models

import lib.repos.services.api.constants.parameters.Osys

data class RegistrationDataModel(
    val match: List<Int>? = null,
    val isFinished: Boolean? = null,
    val configPosition: Int = -1,
    val isFirstStart: Boolean = true,
    val authType: Osys? = null,
    val firstDay: Long? = null,
    val isFirstUsersSearch: Boolean = true,
    val isNeedProof: Boolean? = null,
)
