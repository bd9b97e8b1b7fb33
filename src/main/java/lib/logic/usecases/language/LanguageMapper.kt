/*
 * Builds language options from a structure response, marks those found in a user block, and
 * flattens the checked ones into a parameter map.
 */
package lib.logic.usecases.language

import lib.repos.services.api.constants.parameters.Blocks
import lib.repos.services.api.constants.parameters.Switch
import lib.repos.services.api.mappers.mapToEntities
import lib.repos.services.api.models.response.structure.Entity
import lib.repos.services.api.models.response.structure.StructureResponse
import lib.repos.services.api.models.response.user.profile.blocks.Me

fun mapToLanguageModels(structure: StructureResponse): List<LanguageModel>? {
    val slang = Blocks.Me.slang.name
    val slangFlag = Blocks.Me.slang_flag.name
    val entities = structure.mapToEntities("Me".lowercase(), slang, slangFlag)

    val slangList: Entity? = entities?.find { it.key == slang }
    val flagsList: Entity? = entities?.find { it.key == slangFlag }
    // Yields null when the slang entity is missing. Fields lacking a value or text are dropped,
    // and emoji stays null unless a flag field has the same value.
    return slangList?.fields?.mapNotNull { slangInfo ->
        LanguageModel(
            id = slangInfo.value ?: return@mapNotNull null,
            title = slangInfo.text ?: return@mapNotNull null,
            emoji = flagsList?.fields?.find { flagInfo ->
                flagInfo.value == slangInfo.value
            }?.text,
        )
    }
}

fun mapToLanguageModels(structure: StructureResponse, block: Me?): List<LanguageModel>? {
    return mapToLanguageModels(structure)?.map {
        // A null block or slang map leaves every option unchecked. Ids are compared as strings.
        it.copy(isChecked = block?.slang?.containsKey(it.id.toString()) == true)
    }
}

fun List<LanguageModel>.mapToLanguageMap() : Map<String, String> {
    // A checked option with id 3 and level number 2 gives "slang3" to "2".
    val languages = this.filter { it.isChecked }.associate { "slang${it.id}" to it.level.number.toString() }
    val isLanguagesEnabled: Switch = if (languages.isEmpty()) { Switch.Off } else { Switch.On }

    // The linked map keeps the on/off switch entry first, ahead of the per-language entries.
    val map = linkedMapOf("slang" to isLanguagesEnabled.value)
    map.putAll(languages)

    return map
}
