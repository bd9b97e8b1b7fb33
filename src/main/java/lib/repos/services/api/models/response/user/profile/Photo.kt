/*
 * Holds one profile photo record; every field has a default, so omitted values read as zero or
 * null.
 */
package lib.repos.services.api.models.response.user.profile

data class Photo(
    val id: Long = 0,

    val intim: Int = 0,

    val name: String? = null,

    val state: Int = 0,

    val url: String? = null,

    val face_pos: String? = null,

    val video: String? = null,

    ) {

}
