/*
 * Unlike the other profile models here, all five fields are required and non-null.
 */
package lib.repos.services.api.models.response.user.profile

data class Elite(
    val active: Int,
    val expire: Long,
    val kind: Int,
    val paysys: Int,
    val trial: Int
)
