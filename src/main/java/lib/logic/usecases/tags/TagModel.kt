/*
 * Plain tag value; id and name are required, category optional.
 */
package lib.logic.usecases.tags

/**
 * Data class equality compares all three fields.
 */
data class TagModel(
    val id: Long,
    val name: String,
    val category: String? = null,
)
