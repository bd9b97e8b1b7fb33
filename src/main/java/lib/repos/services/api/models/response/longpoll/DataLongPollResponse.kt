/*
 * Long-poll payload keeping updates as an untyped Gson JsonArray plus a ts string, both defaulting
 * to null.
 */
package lib.repos.services.api.models.response.longpoll

import com.google.gson.JsonArray

import lib.repos.services.api.models.response.base.BaseResponse

data class DataLongPollResponse(val updates: JsonArray? = null, val ts: String? = null) :
    BaseResponse()
