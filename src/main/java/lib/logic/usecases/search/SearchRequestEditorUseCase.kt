/*
 * Declares editing of a search request: getSearchRequest loads it, and the setters change single
 * filters. The updateManager is typed to SearchUsersRequest, and typeUpdate is a mutable
 * TypeUpdateModel.
 */
package lib.logic.usecases.search

import lib.logic.managers.data.update.TypeUpdateModel
import lib.logic.managers.data.update.UpdateModelManager
import lib.logic.usecases.location.GeoLocationModel
import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.models.request.users.SearchUsersRequest

interface SearchRequestEditorUseCase {
    var typeUpdate: TypeUpdateModel
    suspend fun getSearchRequest()
    val updateManager: UpdateModelManager<SearchUsersRequest>
    fun setTypeMeeting(item: Int)
    fun setGender(item: Gender)
    /**
     * Nearby is nullable, so it can be left unset.
     */
    fun setNearby(item: Boolean?)
    fun setAge(from: Int, to: Int)
    fun setGeoLocation(item: GeoLocationModel?)
}
