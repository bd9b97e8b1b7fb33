/*
 * Holds one required torso_photos integer, which has no default value.
 */
package lib.repos.services.api.models.response.user.search

data class TorsoDesc(
    val torso_photos: Int
)
