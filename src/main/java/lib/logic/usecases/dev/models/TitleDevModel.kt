/*
 * Immutable title/value pair that DevModel holds in its title list.
 */
package lib.logic.usecases.dev.models

data class TitleDevModel(
    val title: String,
    val value: String
)
