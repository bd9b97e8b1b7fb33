/*
 * Holds a profile block of nineteen text fields, every one a nullable String defaulting to null.
 */
package lib.repos.services.api.models.response.user.profile.blocks

/**
 * As a data class, equality and copy cover all nineteen fields, so two instances with every field
 * null are equal.
 */
data class Self(
    val adventure: String? = null,
    val character: String? = null,
    val city: String? = null,
    val demerit: String? = null,
    val dish: String? = null,
    val education: String? = null,
    val film: String? = null,
    val hero: String? = null,
    val job: String? = null,
    val mat: String? = null,
    val mistake: String? = null,
    val musical: String? = null,
    val pastime: String? = null,
    val place: String? = null,
    val quality: String? = null,
    val religion: String? = null,
    val revelation: String? = null,
    val tv: String? = null,
    val worse: String? = null
)
