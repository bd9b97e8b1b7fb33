/*
 * Text and title pair held in Data.data; both properties may be null.
 */
package lib.repos.services.api.models.response.friendfeed

data class DataX(
    val text: String?,
    val title: String?
)
