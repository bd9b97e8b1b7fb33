/*
 * Holds a page number that starts at 0, a TypeViews choice that defaults to Mutual, and an
 * optional filter left null.
 */
package lib.repos.services.api.models.request.users

import lib.repos.services.api.constants.parameters.TypeViews

data class LookUsersRequest(
    val page: Int = 0,
    val typeViews: TypeViews = TypeViews.Mutual,
    val filter: Int? = null
)
