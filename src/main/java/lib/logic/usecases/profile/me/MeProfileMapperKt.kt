/*
 * Builds the "me" profile from a structure response and a user. For four fixed me-block entities
 * it looks up each entity's structure under the user's gender. It reads the user's current value
 * for that entity by reflection and pairs it with the matching item title. Entities without a
 * structure are dropped, so the list can hold fewer than four items, in the listed order.
 */
@file:JvmName("MeProfileMapperKt")

package lib.logic.usecases.profile.me

import lib.logic.usecases.structures.mapToMultipleStructureModel
import lib.repos.services.api.constants.parameters.Blocks
import lib.repos.services.api.mappers.mapToGender
import lib.repos.services.api.models.response.structure.StructureResponse
import lib.repos.services.api.models.response.user.BaseUser

fun mapToMeProfileModel(structure: StructureResponse, user: BaseUser): MeProfileModel {
    // The block key is the lowercased simple class name of Blocks.Me. Each entity's structure is
    // looked up under this key.
    val block = Blocks.Me::class.java.simpleName.lowercase()
    return MeProfileModel(
        items = listOf(
            Blocks.Me.orient,
            Blocks.Me.appear,
            Blocks.Me.identity,
            Blocks.Me.sexrole,
        ).mapNotNull { entity ->
            mapToMultipleMeModel(
                structure = structure,
                user = user,
                block = block,
                entity = entity.name,
            )
        }.toList(),
    )
}

/**
 * Returns null when the structure has no entry for this block and entity under the user's gender.
 */
fun mapToMultipleMeModel(
    structure: StructureResponse,
    user: BaseUser,
    block: String,
    entity: String,
): MultipleMeModel? = structure.mapToMultipleStructureModel(
    block,
    entity,
    user.sex.mapToGender(),
)?.let { mainStructure ->
    // Reads the field of the "me" block whose name matches the entity; missing or unreadable values count as 0
    val value = user.blocks?.me?.let { me ->
        try {
            me.javaClass.declaredFields.find { it.name == entity }?.let { field ->
                field.isAccessible = true
                field.name to field.get(me) as Int
            }?.second
        } catch (e: Exception) {
            null
        }
    } ?: 0

    // activeTitle is null when no structure item has the resolved value, including the default 0.
    MultipleMeModel(
        activeValue = value,
        activeTitle = mainStructure.items.find { it.value == value }?.title,
        structure = mainStructure,
    )
}
