/*
 * Loads the user's main profile from the self repository, keeps it as the default model in an
 * update manager, and lets setters edit it before saving only what changed. getProfile runs on the
 * injected dispatcher, maps the repository result and seeds the manager. Each setter passes a copy
 * transform to the manager's update. The anonymous manager reads typeUpdate and typeDefault from
 * this class on every access, so reassigning them changes its behavior.
 */
package lib.logic.usecases.profile.main

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import lib.logic.extensions.getDate
import lib.logic.managers.data.update.TypeDefaultModel
import lib.logic.managers.data.update.TypeUpdateModel
import lib.logic.managers.data.update.UpdateModelManager
import lib.logic.managers.data.update.UpdateModelManagerDefault
import lib.logic.usecases.location.GeoLocationModel
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.NetworkError
import lib.repos.models.Success
import lib.repos.repositories.self.SelfRepository
import lib.repos.services.api.constants.parameters.Birthday
import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.constants.parameters.Orientation
import lib.repos.services.api.models.request.users.MainProfileRequest

internal class MainProfileUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val selfRepository: SelfRepository
) : MainProfileUseCase {

    override var typeUpdate: TypeUpdateModel = TypeUpdateModel.None
    override var typeDefault: TypeDefaultModel = TypeDefaultModel.Vary
    override val updateManager: UpdateModelManager<MainProfileModel> = object : UpdateModelManagerDefault<MainProfileModel>() {
        // These getters delegate instead of copying the outer values, so later assignments to the
        // outer properties are seen by the manager.
        override val typeUpdate: TypeUpdateModel get() = this@MainProfileUseCaseImpl.typeUpdate
        override val typeDefault: TypeDefaultModel get() = this@MainProfileUseCaseImpl.typeDefault

        // Only fields that differ from the previous model are sent.
        override suspend fun save(
            model: MainProfileModel,
            old: MainProfileModel?
        ): Data<MainProfileModel> {
            // Location is compared as a whole, so changing only the city still sends the country
            // and region too. With old null, every location field is sent.
            val locationChanged = model.location != old?.location
            val orientation = model.orientation.takeIf { it != old?.orientation }
            val countryCode = model.location?.countryCode.takeIf { locationChanged }
            val countryName = model.location?.countryName.takeIf { locationChanged }
            val regionCode = model.location?.regionCode.takeIf { locationChanged }
            val regionName = model.location?.regionName.takeIf { locationChanged }
            val cityCode = model.location?.cityCode.takeIf { locationChanged }
            val cityName = model.location?.cityName.takeIf { locationChanged }
            // Unlike the other fields, a null birthday is always left out of the request, even
            // when the old model had one.
            val birthday = model.birthday.takeIf { it != null && old?.birthday != it }
            val gender = model.gender.takeIf { it != old?.gender }
            val nick = model.nick.takeIf { it != old?.nick }
            val name = model.name.takeIf { it != old?.name }

            val request = MainProfileRequest(
                name = name,
                nick = nick,
                gender = gender,
                birthday = birthday,
                country = countryCode,
                region = regionCode,
                city = cityCode,
                countryName = countryName,
                regionName = regionName,
                cityName = cityName,
                orientation = orientation
            )
            val data = selfRepository.setMainProfile(request)
            // Any result that is not an Error counts as success, and the caller's model is
            // returned rather than anything from the response.
            return if (data is Error) data else Success(model)
        }
    }

    override suspend fun getProfile(isForceUpdate: Boolean): Data<MainProfileModel> =
        withContext(dispatcher) {
            val data = selfRepository.getSelfProfile(isForceUpdate)
            when (data) {
                is Error -> data
                is Success -> data.value?.let { mapToMainProfileModel(item = it) }?.let {
                    updateManager.setDefaultModel(item = it)
                    Success(value = it)
                } ?: run {
                    updateManager.setError(Error(NetworkError.BadDataFormat))
                    Error(NetworkError.BadDataFormat)
                }
            }
        }

    override fun setName(name: String) {
        // An empty name makes the transform return null instead of a copied model; setNick does
        // the same for an empty nick.
        updateManager.update { if (name.isEmpty()) null else it.copy(name = name) }
    }

    override fun setNick(nick: String) {
        updateManager.update { if (nick.isEmpty()) null else it.copy(nick = nick) }
    }

    override fun setGender(gender: Gender) {
        updateManager.update { it.copy(gender = gender) }
    }

    override fun setDate(date: Birthday) {
        updateManager.update { it.copy(birthday = date.getDate()) }
    }

    override fun setAge(item: Int) {
        // Without an existing birthday the age is dropped and birthday stays null.
        updateManager.update { it.copy(birthday = it.birthday?.copy(age = item)) }
    }

    override fun setGeoLocation(item: GeoLocationModel) {
        updateManager.update { it.copy(location = item) }
    }

    override fun setOrientation(item: Orientation) {
        updateManager.update { it.copy(orientation = item) }
    }
}
