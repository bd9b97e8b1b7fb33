/*
 * Implements PushUseCase over ServicesRepository, running token and mapping work on the injected
 * dispatcher. register fetches a token and hands it to enable, which reconciles it with the stored
 * token before enabling. disable falls back to the stored token, and message turns payloads into
 * events only while the app is not active.
 */
package lib.logic.usecases.push

import android.util.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import lib.logic.managers.lifecycle.AppLifecycleManager
import lib.logic.managers.lifecycle.AppLifecycleStateModel
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.services.ServicesRepository

internal class PushUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val pushRepository: ServicesRepository,
    private val appLifecycleManager: AppLifecycleManager
) : PushUseCase {

    /**
     * A failed registration is returned as a Unit error, so enable only runs once a token has been
     * obtained.
     */
    override suspend fun register(): Data<Unit> =
        when (val result = pushRepository.registerFirebase()) {
            is Success -> enable(result.value)
            is Error -> result.toUnit()
        }

    override suspend fun enable(token: String): Data<Unit> = withContext(dispatcher) {
        Log.d(TAG, "enable($token)")
        // When the stored token differs from the new one, the stored token is disabled and then
        // the new one is enabled; a failed disable stops the call with
        // that error.
        when (val uuid = pushRepository.getFirebaseToken()) {
            // With no stored token, or the same one, nothing needs disabling first.
            null -> pushRepository.enableFirebase(token).toUnit()
            token -> pushRepository.enableFirebase(token).toUnit()
            else -> when (val result = pushRepository.disableFirebase(uuid).toUnit()) {
                is Error -> result
                else -> pushRepository.enableFirebase(token).toUnit()
            }
        }
    }

    override suspend fun disable(token: String?): Data<Unit> = withContext(dispatcher) {
        // An explicit token wins over the stored one; with neither, Empty comes back and no
        // repository call is made.
        when (val t = token ?: pushRepository.getFirebaseToken()) {
            null -> Empty
            else -> pushRepository.disableFirebase(t).toUnit()
        }
    }

    override suspend fun message(content: Map<String, String>, body: String): Data<PushEventModel> =
        withContext(dispatcher) {
            // While the app is Active, every payload yields None regardless of its content.
            when (appLifecycleManager.state) {
                AppLifecycleStateModel.Active -> Success(PushEventModel.None)
                else -> Success(mapToPushEventModel(content))
            }
        }

    companion object {
        private const val TAG = "PushUseCase"
    }

}
