/*
 * A Parcelable photo entry, so it can be passed through Android bundles and saved state.
 */
package lib.logic.usecases.photo.manager

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ManagerPhotoUserModel(
    val id: String,
    val url: String? = null,
    val name: String? = null,
) : Parcelable
