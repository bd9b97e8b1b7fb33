/*
 * Contract for paging through users of a chosen views type, exposing loaded lists and errors as
 * flows.
 */
package lib.logic.usecases.views

import kotlinx.coroutines.flow.Flow
import lib.repos.models.Error
import lib.repos.services.api.constants.parameters.TypeViews

interface ViewsUsersUseCase {

    val models: Flow<List<ViewsUsersModel>>

    val errors: Flow<Error>

    var typeViews: TypeViews

    suspend fun getModels()

    suspend fun next()
}
