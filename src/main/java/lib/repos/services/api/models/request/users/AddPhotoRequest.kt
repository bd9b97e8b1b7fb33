/*
 * Holds a named photo upload with its raw bytes, an optional description that defaults to empty,
 * and a content type that defaults to image/jpeg.
 */
package lib.repos.services.api.models.request.users

data class AddPhotoRequest(
    val name: String,
    val content: ByteArray,
    val description: String = "",
    val type: String = "image/jpeg"
) {
    // The photo bytes are left out of equality and hashing.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means an instance of a subclass is never equal to this class.
        if (javaClass != other?.javaClass) return false

        other as AddPhotoRequest

        if (name != other.name) return false
        if (description != other.description) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // This uses the same three fields as equals, so equal requests always hash alike.
        var result = name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
}
