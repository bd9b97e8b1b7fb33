/*
 * Declares the contract for profile settings: an update manager over SettingsProfileModel, mutable
 * update-type and push-state fields, a suspending load with an optional forced refresh, and one
 * toggle per notification option and channel.
 */
package lib.logic.usecases.profile.settings

import lib.logic.managers.data.update.TypeUpdateModel
import lib.logic.managers.data.update.UpdateModelManager

interface SettingsProfileUseCase {
    val updateManager: UpdateModelManager<SettingsProfileModel>

    var typeUpdate: TypeUpdateModel
    var pushStateType: PushStateType

    suspend fun getSettings(isForceUpdate: Boolean = false)

    fun switchMeetingsPush()
    fun switchNewPeopleEmail()

    fun switchSympathyPush()
    fun switchSympathyEmail()

    fun switchNewChatsPush()

    fun switchMessagesPush()
    fun switchMessagesEmail()
    fun switchMessagesChatsPush()
    fun switchTranslationsPush()

    fun switchViewsPush()
    fun switchViewsEmail()

    fun switchDating()

    fun switchNewsEmail()

    fun switchVideoCallsPush()
}
