/*
 * Contract for loading privacy settings, switching invisibility and setting a single item, with
 * the resulting model published through an update manager.
 */
package lib.logic.usecases.profile.privacy

import lib.logic.managers.data.update.TypeUpdateModel
import lib.logic.managers.data.update.UpdateModelManager

interface PrivacyProfileUseCase {

    val updateManager: UpdateModelManager<PrivacyProfileModel>

    var typeUpdate: TypeUpdateModel

    suspend fun getPrivacy(isForceUpdate: Boolean = false)

    suspend fun switchInvisible()

    fun setPrivacy(item: PrivacyItemModel)
}
