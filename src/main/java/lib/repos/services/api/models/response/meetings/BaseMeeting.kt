/*
 * Declares the read-only, nullable properties that meeting models share, and Data implements it.
 * time_create and time_up are Long, while the other numeric fields are Int.
 */
package lib.repos.services.api.models.response.meetings

interface BaseMeeting {
    val app: String?
    val bage: Int?
    val couple: Int?
    val desc: String?
    val form: Int?
    val id: String?
    val login: String?
    val looksex: Int?
    val photo_src: Int?
    val tage: Int?
    val time_create: Long?
    val time_up: Long?
    val type: Int?
}
