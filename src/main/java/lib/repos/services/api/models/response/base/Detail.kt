/*
 * Nested detail object held by BaseResponse's detail field; every field is nullable.
 */
package lib.repos.services.api.models.response.base

class Detail(
    val login: Int? = null,
    val sess: String? = null,
    val cappic: String? = null,
    val capserv: String? = null,
    val arch_id: String? = null
)
