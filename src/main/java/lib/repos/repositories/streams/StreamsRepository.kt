/*
 * Declares one suspend call that toggles translation video and returns the wrapped server
 * response.
 */
package lib.repos.repositories.streams

import lib.repos.models.Data
import lib.repos.services.api.models.response.base.BaseResponse

interface StreamsRepository {
    suspend fun setTranslationVideo(isEnabled: Boolean): Data<BaseResponse>
}
