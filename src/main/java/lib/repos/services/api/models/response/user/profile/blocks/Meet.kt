/*
 * Holds one profile block as nullable Ints and Strings; each field defaults to null, so any subset
 * may be set.
 */
package lib.repos.services.api.models.response.user.profile.blocks

data class Meet(
    val m_bage: Int? = null,
    val m_tage: Int? = null,

    val m_pol: Int? = null,

    val m_purp: Int? = null,
    val m_who: String? = null,
    val m_couple: Int? = null,
    val m_purp_new: Int? = null,

    val couple: Int? = null,
    val selfwr: String? = null,
    val assist: Int? = null
)
