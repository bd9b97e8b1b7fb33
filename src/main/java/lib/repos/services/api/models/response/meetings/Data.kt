/*
 * Implements BaseMeeting with null defaults for every property and adds a UserResponse and a photo
 * URL string. Callers can therefore build a partial object by naming only the arguments they have.
 */
package lib.repos.services.api.models.response.meetings

import lib.repos.services.api.models.response.user.search.UserResponse

/**
 * Positional construction and componentN follow this parameter order, with prof and url_photo
 * first, not the interface's declaration order.
 */
data class Data(
    val prof: UserResponse? = null,
    val url_photo: String? = null,

    //BaseMeeting
    override val login: String? = null,
    override val id: String? = null,
    override val app: String? = null,
    override val bage: Int? = null,
    override val couple: Int? = null,
    override val desc: String? = null,
    override val form: Int? = null,
    override val looksex: Int? = null,
    override val photo_src: Int? = null,
    override val tage: Int? = null,
    override val time_create: Long? = null,
    override val time_up: Long? = null,
    override val type: Int? = null,
) : BaseMeeting
