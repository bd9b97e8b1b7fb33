/*
 * Holds a review message and an optional rating, both kept as mutable vars.
 */
package lib.repos.services.api.models.request.others

data class ReviewRequest(
    var message: String,
    var rating: Int? = null
)
