/*
 * Loads the user's profile settings, keeps an editable copy in an update manager and sends back
 * only what changed. getSettings fetches the self profile on the injected dispatcher and either
 * seeds the manager's default model or hands it the error. Each switch method rewrites one field
 * of the current model through updateManager.update. Push toggles step according to pushStateType,
 * while email toggles always use nextState. When the manager saves, save compares the new model
 * with the previous one to decide which parts go into the request.
 */
package lib.logic.usecases.profile.settings

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import lib.logic.managers.data.update.TypeUpdateModel
import lib.logic.managers.data.update.UpdateModelManager
import lib.logic.managers.data.update.UpdateModelManagerDefault
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.self.SelfRepository
import lib.repos.services.api.models.request.users.SettingsProfileRequest
import lib.repos.services.api.models.response.user.profile.ProfileResponse

open class SettingsProfileUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val selfRepository: SelfRepository,
) : SettingsProfileUseCase {

    /**
     * The manager is an anonymous subclass so that its typeUpdate reads through to this use case's
     * mutable property. A change to typeUpdate here is seen by the manager on its next read.
     */
    override val updateManager: UpdateModelManager<SettingsProfileModel> =
        object : UpdateModelManagerDefault<SettingsProfileModel>() {

            // This is a getter, not a stored copy, so the value is read fresh on every access.
            override val typeUpdate: TypeUpdateModel
                get() = this@SettingsProfileUseCaseImpl.typeUpdate

            override suspend fun save(
                model: SettingsProfileModel,
                old: SettingsProfileModel?,
            ): Data<SettingsProfileModel> {

                // Уведомления и флаг знакомств отправляются только при изменении
                val notification = model.mapToNotificationsMap()
                    .takeIf { model.push != old?.push || model.email != old?.email }
                // If old is null, old?.isDating is null and any isDating counts as changed, so it
                // is sent; the same applies to the notification map. Example: old isDating true
                // and model isDating true gives dating null.
                val dating = model.isDating.takeIf { it != old?.isDating }

                // An unchanged dating flag goes as null, and unchanged notifications go as an
                // empty map. A change in either push or email sends the whole map.
                val request = SettingsProfileRequest(
                    isDatingMode = dating,
                    queries = notification.orEmpty()
                )

                // On success the repository's payload is dropped and the local model is returned
                // as the saved result. An Error is passed back unchanged.
                return when (val setData = selfRepository.setSettingsProfile(request)) {
                    is Success<*> -> {
                        Success(model)
                    }

                    is Error    -> setData
                }
            }
        }

    /**
     * Starts as None; the manager reads it through the getter above.
     */
    override var typeUpdate: TypeUpdateModel = TypeUpdateModel.None

    /**
     * Как обновлять уведомления
     */
    override var pushStateType: PushStateType = PushStateType.Next

    /**
     * Only the push toggles use this step. Next takes nextState and OnOff takes onOffState, so the
     * same switch call can move to a different state depending on pushStateType.
     */
    private fun PushNotificationModel.getNext(): PushNotificationModel {
        return when (pushStateType) {
            PushStateType.Next -> nextState
            PushStateType.OnOff -> onOffState
        }
    }
    override suspend fun getSettings(isForceUpdate: Boolean) {

        // The repository call and the mapping run on the injected dispatcher, and the caller
        // suspends until both finish.
        withContext(dispatcher) {

            when (val data = selfRepository.getSelfProfile(isForceUpdate)) {

                is Success<*> -> {

                    // The response is mapped to the settings model and set as the manager's
                    // default model.
                    val newModel = (data.value as ProfileResponse).mapToSettingsProfileModel()
                    updateManager.setDefaultModel(newModel)
                }
                is Error -> updateManager.setError(data)
            }
        }
    }

    override fun switchDating() {

        // The flag is only flipped locally; save sends it later, and only if it differs from the
        // old model.
        updateManager.update { model ->
            model.copy(isDating = !model.isDating)
        }
    }

    override fun switchMessagesPush() {

        updateManager.update { model ->

            val notificationNext = model.push.messages.getNext()

            model.copy(push = model.push.copy(messages = notificationNext))
        }
    }

    override fun switchSympathyPush() {

        updateManager.update { model ->

            val notificationNext = model.push.sympathy.getNext()

            model.copy(push = model.push.copy(sympathy = notificationNext))
        }
    }


    override fun switchViewsPush() {

        updateManager.update { model ->

            val notificationNext = model.push.views.getNext()

            model.copy(push = model.push.copy(views = notificationNext))
        }
    }

    override fun switchNewChatsPush() {

        updateManager.update { model ->

            val notificationNext = model.push.newChats.getNext()

            model.copy(push = model.push.copy(newChats = notificationNext))
        }
    }

    override fun switchMessagesChatsPush() {

        updateManager.update { model ->

            val notificationNext = model.push.messagesChats.getNext()

            model.copy(push = model.push.copy(messagesChats = notificationNext))
        }
    }

    override fun switchVideoCallsPush() {

        updateManager.update { model ->

            val notificationNext = model.push.videoCalls.getNext()

            model.copy(push = model.push.copy(videoCalls = notificationNext))
        }
    }

    override fun switchTranslationsPush() {

        updateManager.update { model ->

            val notificationNext = model.push.videoTranslations.getNext()

            model.copy(push = model.push.copy(videoTranslations = notificationNext))
        }
    }

    override fun switchMeetingsPush() {

        updateManager.update { model ->

            val notificationNext = model.push.meeting.getNext()

            model.copy(push = model.push.copy(meeting = notificationNext))
        }
    }

    /**
     * Email toggles step with nextState directly, so pushStateType has no effect on them.
     */
    override fun switchMessagesEmail() {

        updateManager.update { model ->

            val notificationNext = model.email.messages.nextState

            model.copy(email = model.email.copy(messages = notificationNext))
        }
    }

    override fun switchSympathyEmail() {

        updateManager.update { model ->

            val notificationNext = model.email.sympathy.nextState

            model.copy(email = model.email.copy(sympathy = notificationNext))
        }
    }

    override fun switchViewsEmail() {

        updateManager.update { model ->

            val notificationNext = model.email.views.nextState

            model.copy(email = model.email.copy(views = notificationNext))
        }
    }

    override fun switchNewPeopleEmail() {

        updateManager.update { model ->

            val notificationNext = model.email.newPeople.nextState

            model.copy(email = model.email.copy(newPeople = notificationNext))
        }
    }

    override fun switchNewsEmail() {

        updateManager.update { model ->

            val notificationNext = model.email.news.nextState

            model.copy(email = model.email.copy(news = notificationNext))
        }
    }
}
