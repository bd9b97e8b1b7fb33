/*
 * Groups a named, described block with its nullable list of Entity items.
 */
package lib.repos.services.api.models.response.structure

data class Block(
    val desc: String? = null,
    val name: String? = null,
    val entities: List<Entity>? = null,
)
