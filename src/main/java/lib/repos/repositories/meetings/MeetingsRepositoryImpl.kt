/*
 * Exposes meeting operations by forwarding each request to a remote API object and wrapping the
 * reply. Every method first switches to the injected dispatcher, calls the api provider anew, runs
 * the call inside handleRequest and converts the response with mapTo. All methods except the
 * search cast the provider's result to ApiMeetings. Four methods turn an ApiError.NotFound into
 * Empty instead of an error: delete, own list, subscribed list and another user's list.
 */
package lib.repos.repositories.meetings

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import lib.repos.models.Empty
import lib.repos.models.onError
import lib.repos.services.api.handleRequest
import lib.repos.services.api.mapTo
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.mappers.mapToGender
import lib.repos.services.api.methods.ApiBase
import lib.repos.services.api.methods.ApiMeetings
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.request.meetings.AddMeetingsRequest
import lib.repos.services.api.models.request.meetings.StatusMeetingRequest
import lib.repos.services.api.models.request.meetings.SubscribeMeetingRequest
import lib.repos.services.api.models.request.users.SearchUsersRequest

/**
 * The api lambda is invoked on every call, so each request uses whatever ApiBase it returns at
 * that moment rather than a stored client.
 */
class MeetingsRepositoryImpl(
    private val dispatcher: CoroutineDispatcher,
    private val api: () -> ApiBase
) : MeetingsRepository {
    /**
     * Optional flags go through mapToBoolean only when present, so an unset filter reaches
     * searchMeet as null. sex and oppositeSex are always mapped. If location is null, country,
     * region and city are all sent as null.
     */
    override suspend fun searchMeetings(item: SearchUsersRequest) = withContext(dispatcher) {
        handleRequest {
            api().searchMeet(
                page = item.page,
                meeting = item.meeting,
                sex = item.sex.mapToGender(),
                oppositeSex = item.oppositeSex.mapToGender(),
                fromAge = item.fromAge,
                toAge = item.toAge,
                online = item.isOnline?.mapToBoolean(),
                photo = item.isPhoto?.mapToBoolean(),
                country = item.location?.code_country,
                region = item.location?.code_region,
                city = item.location?.code,
                next = item.isNext?.mapToBoolean(),
                gmap = item.gmap?.mapToBoolean(),
                proof = item.isProof?.mapToBoolean(),
                active = item.active
            ).mapTo()
        }
    }

    override suspend fun addMeetings(item: AddMeetingsRequest) = withContext(dispatcher) {
        handleRequest {
            // The provider must return an object that also implements ApiMeetings, or this cast
            // throws.
            with(api() as ApiMeetings) {
                // form is sent as its number, and sex is sent as a gender only when it is set.
                addMeeting(
                    type = item.type,
                    form = item.form?.number,
                    description = item.description,
                    pol = item.sex?.mapToGender(),
                    fromAge = item.fromAge,
                    toAge = item.toAge
                ).mapTo()
            }
        }
    }

    override suspend fun delMeetings(id: String?) = withContext(dispatcher) {
        handleRequest {
            with(api() as ApiMeetings) {
                delMeeting(
                    id = id
                ).mapTo()
            }
        }.onError<_, ApiError.NotFound> { Empty } // a missing record counts as an empty result
    }

    /**
     * A NotFound reply yields Empty here, the same as in delMeetings.
     */
    override suspend fun getMyMeetings(type: Int?) = withContext(dispatcher) {
        handleRequest {
            with(api() as ApiMeetings) {
                getMyMeetings(
                    type = type
                ).mapTo()
            }
        }.onError<_, ApiError.NotFound> { Empty }
    }

    /**
     * Unlike the list lookups, a NotFound here is left as an error for the caller.
     */
    override suspend fun getMyStatusMeeting(item: StatusMeetingRequest) = withContext(dispatcher) {
        handleRequest {
            with(api() as ApiMeetings) {
                getMyStatus(
                    login = item.login,
                    type = item.type,
                    id = item.id
                ).mapTo()
            }
        }
    }

    /**
     * Takes no arguments and maps NotFound to Empty.
     */
    override suspend fun getSubscribeMeetings() = withContext(dispatcher) {
        handleRequest {
            with(api() as ApiMeetings) {
                getSubscribeMeetings().mapTo()
            }
        }.onError<_, ApiError.NotFound> { Empty }
    }

    /**
     * login is required here, while type may be null and is passed through unchanged.
     */
    override suspend fun getUserMeetings(login: String, type: Int?) = withContext(dispatcher) {
        handleRequest {
            with(api() as ApiMeetings) {
                getMeetings(
                    login = login,
                    type = type
                ).mapTo()
            }
        }.onError<_, ApiError.NotFound> { Empty }
    }

    /**
     * No NotFound mapping is applied here, so every error from handleRequest reaches the caller.
     */
    override suspend fun subscribeMeeting(item: SubscribeMeetingRequest) =
        withContext(dispatcher) {
            handleRequest {
                with(api() as ApiMeetings) {
                    subscribeMeeting(
                        id = item.id,
                        login = item.login,
                        type = item.type,
                    ).mapTo()
                }
            }
        }
}
