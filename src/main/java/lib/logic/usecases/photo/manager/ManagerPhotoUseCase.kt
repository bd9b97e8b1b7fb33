/*
 * Contract for managing the user's own photos: upload, replace, delete and fetch them, toggle
 * rating, and receive rating events from long polling.
 */
package lib.logic.usecases.photo.manager

import android.net.Uri
import kotlinx.coroutines.flow.Flow
import lib.logic.usecases.longpoll.models.LongPollModels
import lib.repos.models.Data

interface ManagerPhotoUseCase {

    val ratingPhotoEvent: Flow<LongPollModels.RatingPhoto>

    suspend fun addPhoto(uri: Uri): Data<Unit>
    suspend fun replacePhoto(id: String, uri: Uri): Data<Unit>
    suspend fun delete(id: String): Data<Unit>
    suspend fun getSelfPhoto(): Data<ManagerPhotoUserModel?>
    suspend fun getSelfPhotos(): Data<List<ManagerPhotoUserModel>>
    suspend fun getPhoto(id: String): Data<String?>
    suspend fun setRatingState(isEnabled: Boolean): Data<Unit>
}
