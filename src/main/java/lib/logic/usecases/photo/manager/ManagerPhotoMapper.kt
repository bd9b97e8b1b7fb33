/*
 * Converts profile and extended photo API responses into ManagerPhotoUserModel, resizing URLs with
 * photoScreenSize().
 */
package lib.logic.usecases.photo.manager

import lib.logic.extensions.photoScreenSize
import lib.repos.services.api.models.response.user.photo.ext.ExtPhotoResponse
import lib.repos.services.api.models.response.user.profile.Photo

fun mapToManagerPhotoModel(value: Photo) = ManagerPhotoUserModel(
    id = value.id.toString(),
    url = value.url?.photoScreenSize() ?: "",
    name = value.name ?: "",
)

fun List<Photo>.mapToManagerPhotosModels(): List<ManagerPhotoUserModel> {
    return map(::mapToManagerPhotoModel)
}

fun ExtPhotoResponse?.mapToManagerPhotoUserModels(): List<ManagerPhotoUserModel>? {
    return this?.data?.data?.mapNotNull {
        val idValue = it.id
        val urlValue = it.url?.photoScreenSize()
        val nameValue = it.name
        // Entries lacking an id or url are dropped, while a null name is kept; a null response or
        // null nested data yields null rather than an empty list.
        if (idValue != null
            && urlValue != null
        ) ManagerPhotoUserModel(
            idValue,
            urlValue,
            nameValue,
        ) else null
    }
}
