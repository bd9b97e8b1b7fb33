/*
 * Declares proof-photo operations: checking photo and proof status, fetching a gesture string, and
 * sending a photo as bytes or a Uri, either suspending or fire-and-forget, plus a stream of
 * long-poll proof events.
 */
package lib.logic.usecases.photo.proof

import android.net.Uri
import kotlinx.coroutines.flow.Flow
import lib.logic.usecases.longpoll.models.LongPollModels
import lib.repos.models.Data

interface ProofPhotoUseCase {

    val proofEvent: Flow<LongPollModels.ProofPhoto>

    suspend fun isPhotoProfile(): Data<Boolean>
    suspend fun isNeedProof(): Data<Boolean>

    suspend fun getGesture(): Data<String>

    suspend fun sendPhoto(bytes: ByteArray): Data<Unit>
    suspend fun sendPhoto(uri: Uri): Data<Unit>
    fun sendPhotoAsync(uri: Uri)
}
