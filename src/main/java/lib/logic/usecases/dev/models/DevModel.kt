/*
 * Immutable holder pairing a main URL with further URLs and titles.
 */
package lib.logic.usecases.dev.models

data class DevModel(
    val mainUrl: String,
    val urls: List<String>,
    val title: List<TitleDevModel>
)
