/*
 * ICE server entry whose three strings all default to null.
 */
package lib.repos.services.api.models.response.videocalls

data class IceServer(
    val credential: String? = null,
    val urls: String? = null,
    val username: String? = null,
)
