/*
 * Holds url, id and ts, each defaulting to null, and joins them into one long-poll address.
 */
package lib.repos.services.api.models.response.longpoll

import lib.repos.services.api.models.response.base.BaseResponse

data class RegLongPollResponse(
    val id: String? = null,
    val ts: String? = null,
    val url: String? = null
) : BaseResponse() {

    /**
     * Yields null unless all three parts are present; url "u", id "7" and ts "42" give "u/7/42".
     */
    val longPollUrl: String?
        get() = if (url != null) {
            if (id != null) {
                if (ts != null) {
                    "$url/$id/$ts"
                } else null
            } else null
        } else null
}
