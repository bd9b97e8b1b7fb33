package lib.repos.services.api.models.response.others.gender

import lib.repos.services.api.models.response.base.BaseResponse

/**
 * Both fields default to null, so an empty result is still a valid response.
 */
data class GenderResponse(
    val gender: Int? = null, // Пол пользователя, возможные значения: 1 — женский; 2 — мужской.
    val sure: Int? = null // Вероятность верности результата.
) : BaseResponse()
