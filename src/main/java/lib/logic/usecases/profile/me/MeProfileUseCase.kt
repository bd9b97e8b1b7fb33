/*
 * Contract for loading the me profile, optionally forced, and for setting single entries, with an
 * update manager typed to MeProfileModel.
 */
package lib.logic.usecases.profile.me

import lib.logic.managers.data.update.TypeUpdateModel
import lib.logic.managers.data.update.UpdateModelManager

interface MeProfileUseCase {
    val updateManager: UpdateModelManager<MeProfileModel>
    var typeUpdate: TypeUpdateModel
    fun setMultipleMeModel(item: MultipleMeModel)
    suspend fun getProfile(isForceUpdate: Boolean = false)
}
