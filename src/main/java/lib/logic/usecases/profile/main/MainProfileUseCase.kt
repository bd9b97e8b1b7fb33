/*
 * Declares the main-profile contract: loading the profile with an optional forced refresh, and
 * setters for gender, location, orientation, age, birth date, name and nick. It also exposes an
 * update manager typed to MainProfileModel and mutable update and default type settings.
 */
package lib.logic.usecases.profile.main

import lib.logic.managers.data.update.TypeDefaultModel
import lib.logic.managers.data.update.TypeUpdateModel
import lib.logic.managers.data.update.UpdateModelManager
import lib.logic.usecases.location.GeoLocationModel
import lib.repos.models.Data
import lib.repos.services.api.constants.parameters.Birthday
import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.constants.parameters.Orientation

interface MainProfileUseCase {

    val updateManager: UpdateModelManager<MainProfileModel>

    var typeUpdate: TypeUpdateModel
    var typeDefault: TypeDefaultModel

    suspend fun getProfile(isForceUpdate: Boolean = false): Data<MainProfileModel>

    /**
     * The setters neither suspend nor return a result, so callers get no success or failure back
     * from them.
     */
    fun setGender(gender: Gender)
    fun setGeoLocation(item: GeoLocationModel)
    fun setOrientation(item: Orientation)
    fun setAge(item: Int)
    fun setDate(date: Birthday)
    fun setName(name: String)
    fun setNick(nick: String)
}
