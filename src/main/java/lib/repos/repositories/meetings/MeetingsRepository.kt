/*
 * Declares the suspend-only contract for meeting operations: deleting, adding, listing, searching
 * and subscribing. Every result comes back wrapped in the project's Data type, and the default
 * arguments shown here hold for every implementation, because Kotlin forbids overriding members
 * from redeclaring them.
 */
package lib.repos.repositories.meetings

import lib.repos.models.Data
import lib.repos.services.api.models.request.meetings.AddMeetingsRequest
import lib.repos.services.api.models.request.meetings.StatusMeetingRequest
import lib.repos.services.api.models.request.meetings.SubscribeMeetingRequest
import lib.repos.services.api.models.request.users.SearchUsersRequest
import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.meetings.AddMeetingsResponse
import lib.repos.services.api.models.response.meetings.GetMeetingsResponse
import lib.repos.services.api.models.response.meetings.MeetingsResponse
import lib.repos.services.api.models.response.meetings.StatusMeetingResponse

interface MeetingsRepository {
    /**
     * The id defaults to null, so delMeetings() is a valid call. The out projection lets an
     * implementation return Data of any BaseResponse subtype, which callers can read only as
     * BaseResponse.
     */
    suspend fun delMeetings(id: String? = null): Data<out BaseResponse>
    suspend fun addMeetings(item: AddMeetingsRequest): Data<AddMeetingsResponse>
    suspend fun getMyMeetings(type: Int? = null): Data<GetMeetingsResponse>
    /**
     * Takes the same optional type filter as getMyMeetings, which also defaults to null, but for
     * the given login. Both return GetMeetingsResponse.
     */
    suspend fun getUserMeetings(login: String, type: Int? = null): Data<GetMeetingsResponse>
    /**
     * Reuses SearchUsersRequest as its input, yet returns MeetingsResponse rather than the
     * GetMeetingsResponse used by the listing calls.
     */
    suspend fun searchMeetings(item: SearchUsersRequest): Data<MeetingsResponse>
    suspend fun getSubscribeMeetings(): Data<GetMeetingsResponse>
    suspend fun subscribeMeeting(item: SubscribeMeetingRequest): Data<out BaseResponse>
    suspend fun getMyStatusMeeting(item: StatusMeetingRequest): Data<StatusMeetingResponse>
}
