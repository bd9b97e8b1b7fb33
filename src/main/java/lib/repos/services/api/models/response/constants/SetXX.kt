/*
 * Holds an id with integer x and y values, all nullable and defaulting to null.
 */
package lib.repos.services.api.models.response.constants

data class SetXX(
    val id: Long? = null,
    val x: Int? = null,
    val y: Int? = null
)
