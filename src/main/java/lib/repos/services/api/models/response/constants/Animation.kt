/*
 * Single animation entry; every field is nullable and defaults to null.
 */
package lib.repos.services.api.models.response.constants

data class Animation(
    val active: Boolean? = null,
    val gold: Int? = null,
    val id: Long? = null,
    val price: Int? = null
)
