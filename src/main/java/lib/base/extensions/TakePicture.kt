/*
 * Builds the capture intent exactly as the AndroidX take-picture contract does, then applies
 * setCameraFacing with the front-facing flag chosen at construction.
 */
package lib.base.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts

class TakePicture(private val isFrontFacing: Boolean = false): ActivityResultContracts.TakePicture() {
	override fun createIntent(context: Context, input: Uri): Intent {
		return super.createIntent(context, input).also { it.setCameraFacing(isFrontFacing) }
	}
}
