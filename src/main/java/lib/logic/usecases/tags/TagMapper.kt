package lib.logic.usecases.tags

import lib.repos.services.api.models.request.others.tags.TagsRequest
import lib.repos.services.api.models.response.others.tags.Tag
import lib.repos.services.api.models.response.others.tags.TagsResponse
import lib.repos.services.api.models.response.user.BaseUser

/**
 * A null tag list gives null rather than an empty list; tags missing an id or name are dropped, so
 * the result may be shorter than the response.
 */
internal fun TagsResponse.mapToTagModels(): List<TagModel>? =
    this.tags?.mapNotNull { it.mapToTagModel() }

internal fun BaseUser.mapToTagModels(): List<TagModel>? =
    this.ext_interests?.tags?.mapNotNull { it.mapToTagModel() }

// Tags without an id or a name are skipped
internal fun Tag.mapToTagModel(): TagModel? {
    return TagModel(
        id = this.id ?: return null,
        name = this.name ?: return null,
        category = this.category_name
    )
}

/**
 * Sends only ids, in list order; an empty list gives empty ids and duplicates are kept.
 */
internal fun List<TagModel>.mapToTagRequest(): TagsRequest =
    TagsRequest(ids = this.map { it.id })

internal fun TagModel.mapToTagRequest(): TagsRequest =
    TagsRequest(ids = listOf(this.id))
