/*
 * Builds, edits and submits a meeting request, and also deletes meetings and checks whether the
 * user has any. An inner update manager holds the draft request. getAddMeetings seeds it from the
 * self profile, setForm and setType change it, and addMeeting sends either a passed request or the
 * manager's current draft. getAddMeetings and addMeeting run on the injected dispatcher, while the
 * other calls run in the caller's context.
 */
package lib.logic.usecases.meetings.editor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import lib.logic.managers.data.update.TypeDefaultModel
import lib.logic.managers.data.update.TypeUpdateModel
import lib.logic.managers.data.update.UpdateModelManager
import lib.logic.managers.data.update.UpdateModelManagerDefault
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.meetings.MeetingsRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.services.api.constants.parameters.MeetingsFormat
import lib.repos.services.api.models.request.meetings.AddMeetingsRequest
import lib.repos.services.api.models.response.meetings.AddMeetingsResponse

internal class EditorMeetingsUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val selfRepository: SelfRepository,
    private val meetingsRepository: MeetingsRepository
) : EditorMeetingsUseCase {

    /**
     * The inner manager reads this through its getter on each access, so reassigning it changes
     * the manager's update type without rebuilding the manager.
     */
    override var typeUpdate: TypeUpdateModel = TypeUpdateModel.None

    private val addUpdateManager = object : UpdateModelManagerDefault<AddMeetingsRequest>() {
        override val typeDefault: TypeDefaultModel = TypeDefaultModel.Vary

        override val typeUpdate: TypeUpdateModel get() = this@EditorMeetingsUseCaseImpl.typeUpdate

        // Sends the draft to the repository and ignores old. On success it returns the sent
        // request rather than the response body, and an Error passes through unchanged.
        override suspend fun save(
            request: AddMeetingsRequest,
            old: AddMeetingsRequest?
        ): Data<AddMeetingsRequest> {

            return when (val adsDataResponse = meetingsRepository.addMeetings(item = request)) {
                is Error -> adsDataResponse
                is Success -> Success(request)
            }
        }
    }

    override val addMeetingsManager: UpdateModelManager<AddMeetingsRequest>
        get() = addUpdateManager


    override suspend fun getAddMeetings() {
        withContext(dispatcher) {
            // If the profile fails to load, the error is recorded on the manager and null is
            // mapped instead, so a default model is still set.
            val defaultRequest = when (val result = selfRepository.getSelfProfile(false)) {
                is Error -> {
                    addUpdateManager.setError(result)
                    null
                }

                is Success -> result.value
            }
            val request = defaultRequest.mapToAddMeetingsRequest()

            addUpdateManager.setDefaultModel(item = request)
        }
    }

    override suspend fun addMeeting(item: AddMeetingsRequest?): Data<AddMeetingsResponse?> {

        return withContext(dispatcher) {
            // An explicit item takes precedence. Otherwise the manager's draft is used, and if
            // both are null the call returns Empty without reaching the repository.
            val body = item ?: addUpdateManager.getUpdateModel() ?: return@withContext Empty

            meetingsRepository.addMeetings(item = body)
        }
    }

    override suspend fun deleteMeeting(id: String?): Data<Unit> {

        // An Empty reply from the repository counts as a successful delete.
        return when (val adsDataResponse = meetingsRepository.delMeetings(id = id)) {
            is Empty -> Success(Unit)
            is Error -> adsDataResponse
            is Success -> adsDataResponse.toUnit()
        }
    }

    override suspend fun isMeetings(): Data<Boolean> {
        // Empty, a null body and an empty meetings list all give Success(false).
        return when (val adsDataResponse = meetingsRepository.getMyMeetings()) {
            is Empty -> Success(false)
            is Error -> adsDataResponse
            is Success -> Success(!adsDataResponse.value?.meetings.isNullOrEmpty())
        }
    }

    override fun setForm(item: MeetingsFormat) {
        addUpdateManager.update { it.copy(form = item) }
    }

    override fun setType(item: Int) {
        addUpdateManager.update { it.copy(type = item) }
    }
}
