/*
 * Manages the signed-in user's profile photos: it reads them from the self profile, adds, deletes
 * and replaces them, switches the rating setting, and streams rating events from the long poll.
 * Each suspend method switches to a dispatcher and passes the repository's Data result through
 * nested when branches. An Error is handed back unchanged, and a Success is reshaped into what the
 * caller expects. Uploads first build a request from the Uri, then give it to the repository.
 */
package lib.logic.usecases.photo.manager

import android.app.Application
import android.net.Uri
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.mapNotNull
import lib.logic.extensions.getPhotoRequest
import lib.logic.extensions.photoScreenSize
import lib.logic.usecases.longpoll.LongPollUseCase
import lib.logic.usecases.longpoll.mapTypeLongPoolToModel
import lib.logic.usecases.longpoll.models.LongPollModels
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.NetworkError
import lib.repos.models.Success
import lib.repos.repositories.self.SelfRepository
import lib.repos.services.api.models.request.users.SettingsProfileRequest
import lib.repos.services.api.models.response.longpoll.TypeLongPoll

internal class  ManagerPhotoUseCaseImpl(
    private val app: Application,
    private val dispatcherCompute: CoroutineDispatcher,
    private val dispatcherIO: CoroutineDispatcher,
    private val selfRepository: SelfRepository,
    private val longPollUseCase: LongPollUseCase
): ManagerPhotoUseCase{

    /**
     * Long-poll items that are not Success, or that map to null, are dropped, and only RatingPhoto
     * models reach collectors.
     */
    override val ratingPhotoEvent: Flow<LongPollModels.RatingPhoto> = longPollUseCase.startLongPoll().buffer().
        filterIsInstance<Success<TypeLongPoll>>().mapNotNull { it.value.mapTypeLongPoolToModel() }.
            filterIsInstance<LongPollModels.RatingPhoto>()

    override suspend fun getPhoto(id: String): Data<String> = withContext(dispatcherIO){
        when(val result = selfRepository.getSelfProfile()){
            is Error -> result
            is Success -> {
                // The id is compared with each photo id's string form. A missing profile, photo
                // list, matching photo or url all end as BadDataFormat rather than Empty.
                when(val photo = result.value?.photos?.firstOrNull { it.id.toString() == id }?.url?.photoScreenSize()){
                    null -> Error(NetworkError.BadDataFormat)
                    else -> Success(photo)
                }
            }
        }
    }

    /**
     * Building the request and uploading it both run on dispatcherCompute, not dispatcherIO.
     */
    override suspend fun addPhoto(uri: Uri): Data<Unit> = withContext(dispatcherCompute){
        when(val result = app.getPhotoRequest(uri)){
            is Error -> result
            is Success -> {
                when(val result2 = selfRepository.addPhotoProfile(result.value)){
                    is Error -> result2
                    is Success -> result2.toUnit()
                }
            }
        }
    }

    override suspend fun delete(id: String): Data<Unit> = withContext(dispatcherIO){
        when(val result = selfRepository.deletePhotoProfile(id)){
            is Error -> result
            is Success -> Success(Unit)
        }
    }

    override suspend fun replacePhoto(id: String, uri: Uri): Data<Unit> = withContext(dispatcherCompute){
        // a failed delete aborts the replacement
        when(val result = selfRepository.deletePhotoProfile(id)){
            is Error -> return@withContext result
            is Success -> Unit
        }
        // The old photo is already deleted here, so if building or uploading the new one fails,
        // the profile is left without either photo.
        when(val result = app.getPhotoRequest(uri)){
            is Error -> result
            is Success -> {
                when(val result2 = selfRepository.addPhotoProfile(result.value)){
                    is Error -> result2
                    is Success -> result2.toUnit()
                }
            }
        }
    }

    override suspend fun setRatingState(isEnabled: Boolean): Data<Unit>  = withContext(dispatcherIO){
        val request = SettingsProfileRequest(isCloudVision = isEnabled)
        // Whatever the repository returns is reduced to Unit by toUnit, so the caller gets no
        // settings data back.
        selfRepository.setSettingsProfile(request).toUnit()
    }

    override suspend fun getSelfPhotos(): Data<List<ManagerPhotoUserModel>> = withContext(dispatcherIO){
        when(val result = selfRepository.getSelfProfile()){
            is Error -> result
            is Success -> {
                // A missing profile or photo list yields Empty, unlike getPhoto, which reports an
                // error. An empty list is still a Success.
                when(val photos = result.value?.photos?.mapToManagerPhotosModels()){
                    null -> Empty
                    else -> Success(photos)
                }
            }
        }
    }

    /**
     * Only the first photo is kept, so an empty list gives Empty, e.g. photos [] becomes Empty and
     * [a, b] becomes Success(a).
     */
    override suspend fun getSelfPhoto(): Data<ManagerPhotoUserModel> = getSelfPhotos().mapTo {
        when(val photos = it.firstOrNull()){
            null -> Empty
            else -> Success(photos)
        }
    }
}
