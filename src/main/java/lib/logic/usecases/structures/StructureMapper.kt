/*
 * Converts a structure response into single or multiple structure models, using only the first
 * entity found for the given block and entity names. Each mapper returns null when a required
 * piece is missing (a key, a recognised type, or a non-empty item list), so callers get no model
 * instead of a partial one.
 */
package lib.logic.usecases.structures

import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.constants.parameters.StructureFieldType
import lib.repos.services.api.mappers.mapToEntities
import lib.repos.services.api.models.response.structure.Entity
import lib.repos.services.api.models.response.structure.Field
import lib.repos.services.api.models.response.structure.StructureResponse

/**
 * Gender is used only to choose between the women's and men's field lists when the shared list is
 * null; Gender.All falls through to the men's list.
 */
fun StructureResponse.mapToMultipleStructureModel(
    block: String,
    entity: String,
    gender: Gender = Gender.All
): MultipleStructureModel? {
    return mapToEntities(block, entity)?.firstOrNull()?.let { entity ->
        val type = entity.type?.mapToStructureType() ?: return null
        val key = entity.key ?: return null
        val title = entity.desc
        MultipleStructureModel(
            key = key,
            title = title,
            // A structure without any valid items is treated as absent
            items = entity.getFields(gender)?.mapToItemStructureModel()?.takeIf { it.isNotEmpty() } ?: return null,
            type = type
        )
    }
}

/**
 * A missing max becomes Int.MAX_VALUE, so an entity with only a min has no upper bound, while a
 * missing min stays null.
 */
fun StructureResponse.mapToSingleStructureModel(
    block: String,
    entity: String,
): SingleStructureModel? {
    return mapToEntities(block, entity)?.firstOrNull()?.let { entity ->
        val key = entity.key ?: return null
        SingleStructureModel(
            key = key,
            title = entity.desc,
            min = entity.min,
            max = entity.max ?: Int.MAX_VALUE
        )
    }
}

/**
 * A non-null shared list wins even when empty; the caller then finds no items and returns null.
 */
private fun Entity.getFields(gender: Gender): List<Field>? {
    return when {
        fields != null -> fields
        gender == Gender.Woman -> fields_w
        else -> fields_m
    }
}

/**
 * The type string must already be lowercase to match, because only the enum name is lowercased;
 * "Text" never matches a TEXT entry.
 */
private fun String.mapToStructureType(): StructureFieldType? {
    return StructureFieldType.values().find { type ->
        type.name.lowercase() == this
    }
}

private fun List<Field>.mapToItemStructureModel(): List<ValueStructureModel> {
    return mapNotNull { item ->
        val (id, value) = item.value?.let { id -> item.text?.let { id to it } } ?: return@mapNotNull null
        ValueStructureModel(
            value = id,
            title = value
        )
    }
}
