/*
 * Implements the streams contract by running the API call on the injected dispatcher inside
 * handleRequest, calling the api factory to obtain ApiBase on each request.
 */
package lib.repos.repositories.streams

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import lib.repos.models.Data
import lib.repos.services.api.mapTo
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.methods.ApiBase
import lib.repos.services.api.models.response.base.BaseResponse

class StreamsRepositoryImpl(
    private val dispatcher: CoroutineDispatcher,
    private val api: () -> ApiBase
) : StreamsRepository {

    override suspend fun setTranslationVideo(isEnabled: Boolean): Data<BaseResponse> {
        return withContext(dispatcher) {
            lib.repos.services.api.handleRequest {
                // The flag is negated before conversion, so isEnabled = true sends the converted
                // value of false.
                api().setTranslationVideo((!isEnabled).mapToBoolean()).mapTo()
            }
        }
    }
}
