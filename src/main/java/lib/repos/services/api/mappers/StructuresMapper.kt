/*
 * Extracts Entity lists from a StructureResponse, either by block name and entity keys or by
 * reflecting over an object's Int fields. mapToActiveEntities uses the block named after the
 * item's lowercased class name and passes each Int field's name and value to mapToIntEntity. That
 * function then keeps the entity with that key, with only the field entries holding that value.
 */
package lib.repos.services.api.mappers

import java.lang.reflect.Field

import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.models.response.structure.Entity
import lib.repos.services.api.models.response.structure.StructureResponse

/**
 * Returns null when blocks is null or no block has that name; if no keys are passed, the result is
 * an empty list.
 */
fun StructureResponse.mapToEntities(
                  block: String,
                  vararg entities: String
): List<Entity>? {
    return blocks?.firstOrNull {
        it.name == block
    }?.entities?.filter {
        entities.contains(it.key)
    }
}

inline fun <reified Type> Any.toValue(field: String): Type? {
    return try {
        // Searches only fields declared on the runtime class, not inherited ones; a missing field,
        // a wrong type or a reflection exception gives null.
        javaClass.declaredFields.firstOrNull { it.name == field }?.let {
            it.isAccessible = true
            val key = it.name
            val value = it.get(this)
            Pair(key, value)
        }?.second as? Type
    }
    catch (e: Exception) {
        null
    }
}

fun mapToActiveEntities(structure: StructureResponse, item: Any, gender: Gender = Gender.All): List<Entity>? =
    try {
        structure.blocks?.firstOrNull {
            it.name == item.javaClass.simpleName.lowercase()
        }?.let { block ->
            item.javaClass.declaredFields.asSequence().onEach {
                it.isAccessible = true
            }.mapNotNull {
                (it.get(item) as? Int)?.let { value -> it.name to value }
            }.mapNotNull {
                mapToIntEntity(gender, block.entities, it)
            }.toList()
        }
    }
    catch (e: Exception) {
        null
    }

inline fun <reified Type> Field.toType(item: Any): Pair<String, Type> {
    return name to get(item) as Type
}

private fun mapToIntEntity(
    gender: Gender,
    entities: List<Entity>?,
    it: Pair<String, Int>
): Entity? {
    val entity = entities?.firstOrNull { entity ->
        entity.key == it.first
    }
    // Gender picks the list: All uses fields, Man uses fields_m and Woman uses fields_w; a missing
    // list yields no entity.
    val items = when {
        entity?.fields != null && gender == Gender.All -> {
            entity.fields
        }
        entity?.fields_m != null && gender == Gender.Man -> {
            entity.fields_m
        }
        entity?.fields_w != null && gender == Gender.Woman -> {
            entity.fields_w
        }
        else -> {
            null
        }
    }
    val list = items?.filter { field ->
        field.value == it.second
    }
    // Example: field age=3 and entity fields valued 1 and 3 give an Entity with only the 3 entry;
    // if nothing matches, fields is empty rather than null.
    return if(list != null && entity != null) {
        Entity(
            desc = entity.desc,
            key = entity.key,
            fields = list
        )
    } else null
}
