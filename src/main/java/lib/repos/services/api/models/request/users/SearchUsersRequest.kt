package lib.repos.services.api.models.request.users

import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.models.response.others.geo.Geo

/**
 * Запрос поиска анкет.
 */
data class SearchUsersRequest(
    val page: Int? = null,
    val limit: Int? = null,
    val offset: Int? = null,

    val fromAge: Int? = null,       // Мин. возраст
    val toAge: Int? = null,         // Макс. возраст

    val sex: Gender? = null,        // Пол
    val oppositeSex: Gender? = null,// Противоположный пол

    val mood: Float = 0.5F,
    val location: Geo? = null,
    val radius: Int? = null,

    val active: Int? = null,
    val purpose: Int? = null,
    val meeting: Int? = null,

    val gmap: Boolean? = null,
    val isNext: Boolean? = null,
    val isProof: Boolean? = null,
    val isPhoto: Boolean? = null,
    val isNewFace: Boolean? = null,
    val isOnline: Boolean? = null,  // Онлайн
    val isElite: Boolean? = null,
    val isPhotoTors: Boolean?
        = null,
    val isCascade: Boolean? = null,
    val isCross: Boolean? = null
)
