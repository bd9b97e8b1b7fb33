/*
 * Loads and edits a user search request. getSearchRequest merges the self profile with the stored
 * search, saves the result and hands it to a shared update manager as its default model. The
 * setters then apply copy-based changes through that manager. Saving writes the whole request to
 * the users repository and sends only the changed meeting fields to the self repository.
 */
package lib.logic.usecases.search

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import lib.logic.managers.data.update.TypeDefaultModel
import lib.logic.managers.data.update.TypeUpdateModel
import lib.logic.managers.data.update.UpdateModelManager
import lib.logic.managers.data.update.UpdateModelManagerDefault
import lib.logic.usecases.location.GeoLocationModel
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.models.request.users.MeetProfileRequest
import lib.repos.services.api.models.request.users.SearchUsersRequest
import lib.repos.services.api.models.response.others.geo.Geo

class SearchRequestEditorUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val selfRepository: SelfRepository,
    private val usersRepository: UsersRepository,
) : SearchRequestEditorUseCase {

    /**
     * The manager's typeUpdate getter reads this on every access, so reassigning it takes effect
     * without rebuilding the manager.
     */
    override var typeUpdate: TypeUpdateModel = TypeUpdateModel.None

    private val updateManagerDefault = object : UpdateModelManagerDefault<SearchUsersRequest>() {
        override val typeUpdate: TypeUpdateModel get() = this@SearchRequestEditorUseCaseImpl.typeUpdate
        override val typeDefault: TypeDefaultModel = TypeDefaultModel.Vary

        override suspend fun save(
            request: SearchUsersRequest,
            old: SearchUsersRequest?
        ): Data<SearchUsersRequest> {
            // The full request is stored before the meet profile call, so it remains stored even
            // when that call returns an Error.
            usersRepository.setSearchUsers(request)

            // Only the fields that changed compared to the old request are sent
            val meetRequest = MeetProfileRequest(
                fromAge = request.fromAge.takeIf { it != old?.fromAge },
                toAge = request.toAge.takeIf { it != old?.toAge },
                oppositeSex = request.oppositeSex.takeIf { it != old?.oppositeSex },
                purpose = request.purpose.takeIf { it != old?.purpose },
            )

            // For example, old ages 18–30 and new ages 18–35 give fromAge null and toAge 35. With
            // no old request, every non-null field is sent. Location and gmap are not part of this
            // call.
            val responseMeet = selfRepository.setMeetProfile(meetRequest)
            // Success carries the edited request, not the server response, and an Error is passed
            // through unchanged.
            return when (responseMeet) {
                is Success -> Success(request)
                is Error -> responseMeet
            }
        }
    }

    override val updateManager: UpdateModelManager<SearchUsersRequest> get() = updateManagerDefault

    override suspend fun getSearchRequest(): Unit = withContext(dispatcher) {
        // A failed profile load is reported to the manager but does not stop loading, so the
        // mapping receives a null profile.
        val selfProfileResponse = when (val response = selfRepository.getSelfProfile(false)) {
            is Success -> response.value
            is Error -> {
                updateManagerDefault.setError(response)
                null
            }
        }
        val searchRequestResponse = usersRepository.getSearchUsers()

        val request = searchRequestResponse.mapToSearchUserRequest(selfProfileResponse)
        // The merged request is written back before it becomes the default model.
        usersRepository.setSearchUsers(request)
        updateManagerDefault.setDefaultModel(request)
    }

    override fun setGender(item: Gender) = updateManagerDefault.update {
        it.copy(oppositeSex = item)
    }

    override fun setAge(from: Int, to: Int) = updateManagerDefault.update {
        it.copy(fromAge = from, toAge = to)
    }

    override fun setGeoLocation(item: GeoLocationModel?) = updateManagerDefault.update {
        // A null item clears the location; otherwise the city, region and country codes and names
        // are copied into a Geo.
        it.copy(location = item?.let {
            Geo(
                code = it.cityCode,
                name = it.cityName,
                code_region = it.regionCode,
                name_region = it.regionName,
                code_country = it.countryCode,
                name_country = it.countryName,
            )
        })
    }

    override fun setNearby(item: Boolean?) = updateManagerDefault.update {
        it.copy(gmap = item)
    }

    override fun setTypeMeeting(item: Int) = updateManagerDefault.update {
        it.copy(purpose = item)
    }
}
