/*
 * Implements the proof-photo use case. It checks whether the profile needs photo verification,
 * builds the gesture image URL from the profile and server constants, uploads proof photos from a
 * Uri or raw bytes, and exposes proof events from long polling. Profile and registration data come
 * from the two repositories. Each upload turns its input into a request through an Application
 * extension and then calls addPhotoProof.
 */
package lib.logic.usecases.photo.proof

import android.app.Application
import android.net.Uri
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.logic.extensions.getPhotoRequest
import lib.logic.extensions.photoX
import lib.logic.usecases.longpoll.LongPollUseCase
import lib.logic.usecases.longpoll.mapTypeLongPoolToModel
import lib.logic.usecases.longpoll.models.LongPollModels
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.services.api.models.response.longpoll.TypeLongPoll

class ProofPhotoUseCaseImpl(
    private val app: Application,
    private val dispatcher: CoroutineDispatcher,
    internal val registrationRepository: RegistrationRepository,
    internal val selfRepository: SelfRepository,
    private val longPollUseCase: LongPollUseCase
) : ProofPhotoUseCase {

    /**
     * Registration data is read first. Inside the mapping of the profile result, it is saved back
     * with isNeedProof cleared, and this happens even when the profile value is null, which yields
     * false.
     */
    override suspend fun isNeedProof(): Data<Boolean> {
        val model = registrationRepository.getRegistrationData()
        return selfRepository.getSelfProfile().map {
            val newRegistrationData = model.copy(isNeedProof = false)

            registrationRepository.setRegistrationData(newRegistrationData)

            return@map mapToNeedProofPhotoBoolean(it ?: return@map false)
        }
    }

    /**
     * Forces a profile refresh and is true only when foto is non-null and non-empty.
     */
    override suspend fun isPhotoProfile(): Data<Boolean> =
        selfRepository.getSelfProfile(isForceUpdate = true).map { !it?.foto.isNullOrEmpty() }

    override suspend fun getGesture(): Data<String> =
        withContext(dispatcher) {
            // The profile and the constants are fetched at the same time, and both are forced to
            // refresh.
            val profileDeffer = async {
                selfRepository.getSelfProfile(isForceUpdate = true)
            }
            val constantsDeffer = async {
                registrationRepository.getConstants(isForceUpdate = true)
            }

            // An Error is returned as is and a null success value becomes Empty. The profile is
            // checked first, so its error wins when both calls fail.
            val profile = when (val profileResponse = profileDeffer.await()) {
                is Error -> return@withContext profileResponse
                is Success -> profileResponse.value ?: return@withContext Empty
            }

            val constants = when (val constantsResponse = constantsDeffer.await()) {
                is Error -> return@withContext constantsResponse
                is Success -> constantsResponse.value ?: return@withContext Empty
            }

            val toUrlPart = profile.mapToProofPhotoUrlString(constants)

            // Yields Empty when the profile gives no URL part or photoX returns null.
            return@withContext toUrlPart?.photoX()?.let { Success(it) } ?: Empty
        }

    override suspend fun sendPhoto(uri: Uri): Data<Unit> =
        withContext(dispatcher) {
            // If building the request fails, flatMap passes that result through and the repository
            // is not called. toUnit drops the upload response body.
            app.getPhotoRequest(uri).flatMap { request ->
                selfRepository.addPhotoProof(request).toUnit()
            }
        }

    override suspend fun sendPhoto(bytes: ByteArray): Data<Unit> =
        withContext(dispatcher) {
            app.getPhotoRequest(bytes).flatMap { request ->
                selfRepository.addPhotoProof(request).toUnit()
            }
        }

    /**
     * Holds the latest fire-and-forget upload so the next call can cancel it.
     */
    private var uploadJob: Job? = null
    private var scope: CoroutineScope = CoroutineScope(dispatcher)

    override fun sendPhotoAsync(uri: Uri) {
        uploadJob?.cancel()
        // The Data result of sendPhoto is discarded, so the caller never sees upload failures.
        uploadJob = scope.launch { sendPhoto(uri) }
    }

    /**
     * Each access builds a new flow from startLongPoll. Buffering lets polling continue while a
     * slow collector catches up, and non-success results or events that don't map to ProofPhoto
     * are dropped.
     */
    override val proofEvent: Flow<LongPollModels.ProofPhoto> get() =
        longPollUseCase.startLongPoll()
            .buffer()
            .filterIsInstance<Success<TypeLongPoll>>()
            .map {
                it.value.mapTypeLongPoolToModel()
            }
            .filterNotNull()
            .filterIsInstance<LongPollModels.ProofPhoto>()

}
