/*
 * Base screen that lets the user either pick an image through the system content picker or take a
 * new photo with the camera. The chosen Uri is stored in an activity-scoped
 * PictureChooserResultViewModel, and the screen then navigates up. Subclasses supply the button
 * titles and an authority string for getImageUri. Taking a photo first checks camera permission
 * and requests it if absent. On denial, a settings dialog appears only when all four permission
 * strings are set, and confirming it opens app settings through the fragment result listener.
 */
package lib.base.ui.fragments.chooser.picture

import android.Manifest
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import lib.base.R
import lib.base.databinding.FragmentChooserPictureBinding
import lib.base.extensions.clickDebounce
import lib.base.extensions.getImageUri
import lib.base.extensions.isCameraPermission
import lib.base.extensions.openSettings
import lib.base.ui.fragments.base.BindFragment
import lib.base.ui.fragments.dialogs.CommonDialog

abstract class BasePictureChooserFragment: BindFragment<FragmentChooserPictureBinding>() {

    companion object {
        private const val KEY_DIALOG_RESULT = "TAG_DIALOG_RESULT"
        private const val MEDIA_TYPE = "image/*"
    }

    override val isScrollable = false

    @get:StringRes
    protected abstract val chooseTitle: Int

    @get:StringRes
    protected abstract val makeTitle: Int

    /**
     * Zero means unset, and leaving any of the four permission strings at zero suppresses the
     * dialog.
     */
    @get:StringRes
    protected open val headerPermissionTitle = 0

    @get:StringRes
    protected open val descriptionPermissionTitle = 0

    @get:StringRes
    protected open val cancelPermissionTitle = 0

    @get:StringRes
    protected open val okPermissionTitle = 0

    protected abstract val authorities: String


    private var pictureUri: Uri? = null

    private val resultViewModel: PictureChooserResultViewModel by activityViewModels()
    /**
     * Launchers are registered as property initializers, so they exist before the fragment starts,
     * as the Activity Result API requires.
     */
    private val resultCamera =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
            if(isSuccess) {
                // TakePicture writes into the Uri given at launch, so the stored pictureUri is
                // read only when the capture reports success.
                pictureUri?.let { onMediaData(RESULT_OK, it) }
            }
        }
    private val resultStorage =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let { onMediaData(RESULT_OK, it) }
        }
    private val permissionCamera =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if(isGranted) {
                makeMedia()
            } else {
                onPermissionDenied()
            }
        }

    final override val layoutId = R.layout.fragment_chooser_picture

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setFragmentResultListener(KEY_DIALOG_RESULT) { requestKey, bundle ->
            if(requestKey == KEY_DIALOG_RESULT && bundle.containsKey("RESULT_OK")) {
                requireContext().openSettings()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.chooseButton.run {
            setText(chooseTitle)
            clickDebounce { chooseMedia() }
        }
        binding.makeButton.run {
            setText(makeTitle)
            clickDebounce { makeMedia() }
        }
    }

    private fun chooseMedia() {
        resultStorage.launch(MEDIA_TYPE)
    }

    private fun makeMedia() {
        if(requireContext().isCameraPermission()) {
            // When getImageUri returns null nothing is launched, and the second also still
            // overwrites pictureUri with that null.
            getImageUri(authorities)?.also { uri ->
                resultCamera.launch(uri)
            }.also { uri ->
                pictureUri = uri
            }
        } else {
            // When permission is granted, the callback calls makeMedia again, which then takes the
            // capture branch.
            permissionCamera.launch(Manifest.permission.CAMERA)
        }
    }

    private fun onMediaData(resultCode: Int, item: Uri) {
        if(resultCode != RESULT_CANCELED) {
            // The result is stored in the activity-scoped view model before navigating up, so it
            // outlives this fragment.
            resultViewModel.setResult(item)
            navigator?.navigateUp()
        }
    }

    /**
     * Subclasses may override this to replace the default dialog.
     */
    protected open fun onPermissionDenied() {
        showPermissionDialog()
    }

    private fun showPermissionDialog() {
        val header = headerPermissionTitle
        val description = descriptionPermissionTitle
        val cancel = cancelPermissionTitle
        val ok = okPermissionTitle
        // If any string is unset, denial produces no visible response.
        if(header != 0 && description != 0 && cancel != 0 && ok != 0) {
            // The tag uses the same key as the result listener registered in onCreate.
            CommonDialog.getInstance(
                title = getString(description),
                cancel = getString(cancel),
                header = getString(header),
                ok = getString(ok),
                tag = KEY_DIALOG_RESULT
            ).apply {
                // Dismissal by back press or outside touch is disabled.
                isCancelable = false
            }.show(parentFragmentManager, null)
        }
    }
}
