/*
 * Holds one meeting record as a value; every field is nullable and has no default, so each one
 * must be passed explicitly.
 */
package lib.repos.services.api.models.response.meetings

/**
 * Data class equality and hashing compare all thirteen overridden properties.
 */
data class Meeting(
    override val id: String?,
    override val app: String?,
    override val bage: Int?,
    override val couple: Int?,
    override val desc: String?,
    override val form: Int?,
    override val login: String?,
    override val looksex: Int?,
    override val photo_src: Int?,
    override val tage: Int?,
    override val time_create: Long?,
    override val time_up: Long?,
    override val type: Int?
) : BaseMeeting
