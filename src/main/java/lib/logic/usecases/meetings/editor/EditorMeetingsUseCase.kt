/*
 * Declares the contract for editing meetings: a mutable update type, an update manager over
 * AddMeetingsRequest, and suspend calls that fetch, check, add and delete meetings. The calls
 * return results wrapped in Data, and two setters record the format and an integer type.
 */
package lib.logic.usecases.meetings.editor

import lib.logic.managers.data.update.TypeUpdateModel
import lib.logic.managers.data.update.UpdateModelManager
import lib.repos.models.Data
import lib.repos.services.api.constants.parameters.MeetingsFormat
import lib.repos.services.api.models.request.meetings.AddMeetingsRequest
import lib.repos.services.api.models.response.meetings.AddMeetingsResponse

interface EditorMeetingsUseCase {
    var typeUpdate: TypeUpdateModel

    val addMeetingsManager: UpdateModelManager<AddMeetingsRequest>

    suspend fun getAddMeetings()

    suspend fun isMeetings(): Data<Boolean>

    suspend fun addMeeting(
        item: AddMeetingsRequest? = null
    ): Data<AddMeetingsResponse?>

    suspend fun deleteMeeting(
        id: String? = null
    ): Data<Unit?>

    fun setForm(item: MeetingsFormat)
    fun setType(item: Int)
}
