/*
 * Builds the privacy screen model by matching the profile's saved filter values against the option
 * lists in the structure's filter block. If any top-level piece is missing, the result is null.
 */
package lib.logic.usecases.profile.privacy

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.models.response.structure.StructureResponse
import lib.repos.services.api.models.response.user.profile.ProfileResponse

fun mapToPrivacyProfileModel(structure: StructureResponse, profile: ProfileResponse): PrivacyProfileModel? {
    val blokcs = profile.blocks ?: return null
    val filters = blokcs.filter ?: return null
    val gson = Gson()
    val jsonElement = gson.toJson(filters)
    // Round-trips the filters object through JSON so it can be read as key-to-value pairs. A parse
    // error makes the whole result null.
    val filtersMap: Map<String, Int> = try {
        gson.fromJson(jsonElement, object : TypeToken<Map<String?, Int?>?>() {}.type)
    } catch (e: Exception) {
        null
    } ?: return null
    val filterBlock = structure.blocks?.firstOrNull { it.name == "Filter".lowercase() } ?: return null

    // Entities that lack a key, a saved value, fields or a description are dropped.
    val privacyItemModels = filterBlock.entities?.mapNotNull { entity ->
        val key = entity.key ?: return@mapNotNull null
        val activeValue = filtersMap[key] ?: return@mapNotNull null
        val values = entity.fields?.mapNotNull { field ->
            val value = field.value ?: return@mapNotNull null
            val description = field.text ?: return@mapNotNull null
            PrivacyValueModel(value, description)
        } ?: return@mapNotNull null

        // A title is kept only when the joined option texts contain a space: "Yes/No" gives null,
        // while "All/Friends only" is kept.
        val descriptionText = values.joinToString("/") { it.description }.takeIf { ' ' in it }
        PrivacyItemModel(
            key = key,
            description = entity.desc ?: return@mapNotNull null,
            values = values,
            activeValue = activeValue,
            title = descriptionText
        )
    }?.sortedBy { it.values.size }

    return PrivacyProfileModel(
        isInvisible = profile.invisible.mapToBoolean(),
        privacyItems = privacyItemModels ?: return null
    )
}
