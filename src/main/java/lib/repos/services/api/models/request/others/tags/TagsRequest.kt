/*
 * Holds a list of Long ids and an optional Int space, both reassignable after construction.
 */
package lib.repos.services.api.models.request.others.tags

data class TagsRequest(var ids: List<Long>, var space: Int? = null)
