/*
 * Wraps a user's extended interests as a non-nullable list of Tag values.
 */
package lib.repos.services.api.models.response.user

import lib.repos.services.api.models.response.others.tags.Tag

data class ExtInterests(
    val tags: List<Tag>
)
