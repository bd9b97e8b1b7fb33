package lib.logic.usecases.complaints

import lib.repos.services.api.constants.parameters.Blocks
import lib.repos.services.api.mappers.mapToEntities
import lib.repos.services.api.models.response.structure.StructureResponse

@Suppress("ReturnCount")
internal fun mapToAppealModels(structure: StructureResponse): List<AppealModel>? {
    val entity = structure.mapToEntities(
        block = Blocks.Const::class.java.simpleName.lowercase(),
        Blocks.Const.complaints.name,
    )?.firstOrNull() ?: return null
    val fields = entity.fields ?: return null
    return fields.mapNotNull { field ->
        val id = field.value ?: return@mapNotNull null
        val title = field.text ?: return@mapNotNull null
        AppealModel(id = id, title = title)
    }
}
