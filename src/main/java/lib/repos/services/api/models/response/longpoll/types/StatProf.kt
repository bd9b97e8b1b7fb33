/*
 * Profile record in which every field is nullable, so any can be absent.
 */
package lib.repos.services.api.models.response.longpoll.types

data class StatProf(
    val age: Int?,
    val elite: Int?,
    val foto: String?,
    val login: String?,
    val name: String?,
    val sex: Int?,
    val uid: Int?
)
