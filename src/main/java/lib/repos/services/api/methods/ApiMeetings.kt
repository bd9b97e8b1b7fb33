/*
 * Declares the meetings calls. Every method except searchMeet targets a-meetings and picks the
 * operation through the act parameter, whose default comes from a MeetingsActions value, so
 * callers normally leave it alone. searchMeet queries a-searchmeet with a set of optional filters.
 * Any nullable argument left null is dropped from the query string.
 */
package lib.repos.services.api.methods

import lib.repos.services.api.constants.parameters.MeetingsActions
import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.meetings.AddMeetingsResponse
import lib.repos.services.api.models.response.meetings.GetMeetingsResponse
import lib.repos.services.api.models.response.meetings.MeetingsResponse
import lib.repos.services.api.models.response.meetings.StatusMeetingResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiMeetings {

        @GET("a-meetings")
        suspend fun getMeetings(
            @Query("act") action: String = MeetingsActions.GetMeetings.value,
            @Query("login") login: String? = null,
            @Query("type") type: Int? = null
        ): Response<GetMeetingsResponse>

        @GET("a-meetings")
        suspend fun getSubscribeMeetings(
            @Query("act") action: String = MeetingsActions.GetSubscribe.value
        ): Response<GetMeetingsResponse>

        @GET("a-meetings")
        suspend fun getMyMeetings(
            @Query("act") action: String = MeetingsActions.GetMy.value,
            @Query("type") type: Int? = null
        ): Response<GetMeetingsResponse>

        /**
         * action has a default but sits before the required login, so callers keep the default
         * only by naming login and the later arguments.
         */
        @GET("a-meetings")
        suspend fun getMyStatus(
            @Query("act") action: String = MeetingsActions.MyStatus.value,
            @Query("login") login: String,
            @Query("type") type: Int? = null,
            @Query("id") id: String? = null,
        ): Response<StatusMeetingResponse>

        /**
         * type is required and comes first; the filters after action are optional, so a call with
         * only type sends just type and act.
         */
        @GET("a-meetings")
        suspend fun addMeeting(
            @Query("type") type: Int,
            @Query("act") action: String = MeetingsActions.Add.value,
            @Query("form") form: Int? = null,
            @Query("desc") description: String? = null,
            @Query("pol") pol: Int? = null,
            @Query("bage") fromAge: Int? = null,
            @Query("tage") toAge: Int? = null
        ): Response<AddMeetingsResponse>

        /**
         * id may be null, in which case the request carries only act.
         */
        @GET("a-meetings")
        suspend fun delMeeting(
            @Query("act") action: String = MeetingsActions.Del.value,
            @Query("id") id: String? = null
        ): Response<BaseResponse>

        /**
         * Returns the meetings list type rather than BaseResponse; id is required and, as in
         * getMyStatus, needs named arguments to keep the default action.
         */
        @GET("a-meetings")
        suspend fun subscribeMeeting(
            @Query("act") action: String = MeetingsActions.Subscribe.value,
            @Query("id") id: String,
            @Query("login") login: String? = null,
            @Query("type") type: Int? = null,
        ): Response<GetMeetingsResponse>

        /**
         * With no arguments every filter is null and the request goes out with no query
         * parameters; each filter that is set adds one key, e.g. fromAge = 18 and toAge = 30 add
         * bage=18&tage=30.
         */
        @GET("a-searchmeet")
        suspend fun searchMeet(
            @Query("p") page: Int? = null,
            @Query("meeting") meeting: Int? = null,
            @Query("pol") sex: Int? = null,
            @Query("spol") oppositeSex: Int? = null,
            @Query("bage") fromAge: Int? = null,
            @Query("tage") toAge: Int? = null,
            @Query("online") online: Int? = null,
            @Query("foto") photo: Int? = null,
            @Query("country") country: Int? = null,
            @Query("region") region: Int? = null,
            @Query("city") city: Int? = null,
            @Query("next") next: Int? = null,
            @Query("gmap") gmap: Int? = null,
            @Query("proof") proof: Int? = null,
            @Query("active") active: Int? = null,
        ): Response<MeetingsResponse>

}
