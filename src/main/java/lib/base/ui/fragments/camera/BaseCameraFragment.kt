package lib.base.ui.fragments.camera

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import lib.base.extensions.TAG
import lib.base.extensions.isCameraPermission
import lib.base.extensions.screenHeight
import lib.base.extensions.screenWidth
import lib.base.ui.fragments.base.BindFragment

abstract class BaseCameraFragment<T: ViewDataBinding>: BindFragment<T>() {

    // region Abstract Properties

    protected abstract val previewView: PreviewView

    // endregion

    // region Properties

    private var displayId = -1
    private var imageCapture: ImageCapture? = null
    private var imageAnalyzer: ImageAnalysis? = null
    private var preview: Preview? = null
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var lensFacing: Int? = null
    private var cameraJob: Job? = null
    private lateinit var cameraExecutor: ExecutorService

    private val displayManager by lazy { requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }

    protected val permissionCamera = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        ) { result ->
            if (result) {
                initCamera()
            } else {
                // Both branches show the same dialog; subclasses tell the cases apart only by
                // overriding showPermissionDialog.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    showPermissionDialog()
                } else {
                    showPermissionDialog()
                }
            }
        }

    private val displayListener = object : DisplayManager.DisplayListener {

        override fun onDisplayAdded(displayId: Int) {}

        override fun onDisplayRemoved(displayId: Int) {}

        override fun onDisplayChanged(displayId: Int) {
            // Only rotation changes of the display that holds the preview, seen while a view
            // exists, reach the capture and analysis use cases; the preview use case is not
            // updated here.
            view.let { view ->
                if (view == null || displayId != this@BaseCameraFragment.displayId) {
                    return
                }
                Log.d(this@BaseCameraFragment.TAG, "onDisplayChanged(${view.display.rotation})")
                imageCapture?.targetRotation = view.display.rotation
                imageAnalyzer?.targetRotation = view.display.rotation
            }
        }
    }

    protected val resultViewModel: CameraResultViewModel by activityViewModels()

    // endregion

    companion object {
        /** Value used for accessing 4:3 aspect ratio.  */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0

        /** Value used for accessing 16:9 aspect ratio.  */
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
    }

    // region Fragment Lifecycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onStart() {
        super.onStart()
        initCamera()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches init, which runs from onViewCreated, so each view gets a fresh executor and
        // listener registration.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)

        // Clearing the provider and lens makes the next onStart build and bind them again.
        cameraProvider = null
        lensFacing = null
        camera = null
        preview = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d(TAG, "onConfigurationChanged($newConfig)")
        // Rebinds with the new screen ratio and rotation once the provider and lens are set;
        // before that initCamera binds when they resolve.
        if (cameraProvider != null && lensFacing != null) {
            bindCamera()
        }
    }

    // endregion

    // region Private Methods

    private fun init() {
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        // The display is only attached once the view is laid out, so the id and the tap listener
        // are set in a posted block.
        previewView.post {
            displayId = previewView.display.displayId
            setAutoFocusTapListener()
        }
    }

    /**
     * Takes a picture when camera permission is granted, otherwise requests the permission.
     *
     * @return false if the permission had to be requested
     */
    protected fun takePicture(): Boolean {
        // Without permission no picture is taken; the request result may start the camera, but the
        // caller has to trigger the capture again.
        if (!requireContext().isCameraPermission()) {
            permissionCamera.launch(Manifest.permission.CAMERA)
            return false
        } else {
            // Does nothing if the camera has not been bound yet; callbacks run on cameraExecutor,
            // not the main thread.
            imageCapture?.takePicture(cameraExecutor, ImageCaptureCallback(::setCaptureError, ::setCaptureSuccess))
            return true
        }
    }

    /**
     * This function lets you with the following logic
     * 1. Initialize the camera
     * 2. Make sure there is no pending job
     * 3. Camera permission request
     * 4. Binding the camera provider to lifecycle
     * 5. Rebind the camera with updated rotation
     */
    private fun initCamera() {
        // A launch that is still pending, such as one waiting on the provider future, is not
        // duplicated by repeated onStart calls.
        if(cameraJob?.isActive == true) {
            return
        }
        // Only the first camera start builds the provider and binds; later onStart calls with both
        // values still set do nothing, because CameraX keeps the use cases bound to this
        // lifecycle.
        cameraJob = lifecycleScope.launch {
            // Without permission the request result callback calls initCamera again, so this
            // launch just ends.
            if (!requireContext().isCameraPermission()) {
                permissionCamera.launch(Manifest.permission.CAMERA)
                return@launch
            }
            if (cameraProvider == null || lensFacing == null) {
                setCameraProvider()
                // A provider with neither a front nor a back camera leaves lensFacing null, so the
                // screen is popped instead of binding with no lens.
                if(cameraProvider == null || lensFacing == null) {
                    navigator?.popBackStack()
                    return@launch
                }
                bindCamera()
            }
        }
    }

    /**
     * 1. Building the camera provider
     * 2. Setting lens facing
     */
    private suspend fun setCameraProvider() = suspendCoroutine { continuation ->
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener(
            Runnable {
                cameraProvider = cameraProviderFuture.get()
                lensFacing = when {
                    // The front camera wins when both exist; the back camera is used only on
                    // devices without a front one.
                    hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                    hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                    else -> null
                }
                // Resumes on the main executor, so the coroutine continues on the UI thread where
                // bindCamera touches views.
                continuation.resume(Unit)
            }, ContextCompat.getMainExecutor(requireContext())
        )
    }

    private fun bindCamera() {
        // Get screen metrics used to setup camera for full screen resolution
        val aspectRatio = getAspectRatio(screenWidth, screenHeight)
        val rotation = previewView.display.rotation
        // Callers must have run setCameraProvider first; these throw rather than bind to no
        // camera.
        val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera provider state error")
        val lensFacing = lensFacing ?: throw IllegalStateException("Lens facing state error")
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // Preview
        preview = Preview.Builder()
            // We request aspect ratio but no resolution
            .setTargetAspectRatio(aspectRatio)
            // Set initial target rotation
            .setTargetRotation(rotation)
            .build()

        // ImageCapture
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            // We request aspect ratio but no resolution to match preview config, but letting
            // CameraX optimize for whatever specific resolution best fits our use cases
            .setTargetAspectRatio(aspectRatio)
            // Set initial target rotation, we will have to call this again if rotation changes
            // during the lifecycle of this use case
            .setTargetRotation(rotation)
            .build()

        // ImageAnalysis
        imageAnalyzer = ImageAnalysis.Builder()
            // We request aspect ratio but no resolution
            .setTargetAspectRatio(aspectRatio)
            // Set initial target rotation, we will have to call this again if rotation changes
            // during the lifecycle of this use case
            .setTargetRotation(rotation)
            .build()

        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll()
        // bindToLifecycle fails if the lens cannot serve these use cases together; the error is
        // only logged and camera stays as before.
        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview!!, imageCapture!!, imageAnalyzer!!)
            // Starts a centered autofocus right after binding, before any tap.
            camera?.cameraControl?.startFocusAndMetering(getFocusMetering())
            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(previewView.surfaceProvider)
        } catch (exc: Exception) {
            Log.e(TAG, "bindCameraUseCases()", exc)
        }
    }

    /**
     * Does the device have a back camera?
     *
     * @return true if device has back camera
     */
    private fun hasBackCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }

    /**
     * Does the device have a front camera?
     *
     * @return true if device has front camera
     */
    private fun hasFrontCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    }

    /**
     * [androidx.camera.core.ImageAnalysis.Builder] requires enum value of
     * [androidx.camera.core.AspectRatio]. Currently it has values of 4:3 & 16:9.
     *
     * Detecting the most suitable ratio for dimensions provided in @params by counting absolute
     * of preview ratio to one of the provided values.
     *
     * @param width - preview width
     * @param height - preview height
     * @return suitable aspect ratio
     */
    private fun getAspectRatio(width: Int, height: Int): Int {
        // Orientation does not matter: 1080x1920 and 1920x1080 both give 1.777…, which is nearest
        // 16:9; 1200x1600 gives 1.333… and picks 4:3. Ties go to 4:3.
        val previewRatio = width.coerceAtLeast(height).toDouble() / width.coerceAtMost(height)
        return if (kotlin.math.abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * Builds an auto-focus action on the center of the preview that cancels after two seconds
     */
    private fun getFocusMetering(): FocusMeteringAction {
        // A 1x1 factory takes normalized coordinates, so 0.5, 0.5 is the center of the surface.
        val meteringPoint =
            SurfaceOrientedMeteringPointFactory(1.0f, 1.0f).createPoint(0.5f, 0.5f)
        return FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF)
            .apply { setAutoCancelDuration(2, TimeUnit.SECONDS) }
            .build()
    }

    /**
     * Create focus listener
     */
    private fun setAutoFocusTapListener() {
        previewView.setOnTouchListener { _, event ->
            when (event.action) {
                // Returning true on down is required to receive the matching up event.
                MotionEvent.ACTION_DOWN -> return@setOnTouchListener true
                MotionEvent.ACTION_UP -> {
                    try {
                        // The preview's factory maps view pixels to the sensor surface, so touch
                        // coordinates are passed unscaled.
                        val pointFactory = previewView.meteringPointFactory
                        val afMeteringAction = FocusMeteringAction.Builder(
                            pointFactory.createPoint(event.x, event.y),
                            FocusMeteringAction.FLAG_AF
                        ).run {
                            // A tapped focus point stays until the next tap or rebind, unlike the
                            // two second centered one.
                            disableAutoCancel()
                            build()
                        }
                        camera?.cameraControl?.startFocusAndMetering(afMeteringAction)
                    } catch (exc: CameraInfoUnavailableException) {
                        Log.e(TAG, "setAutoFocusTap()", exc)
                    }
                    return@setOnTouchListener true
                }
            }
            // Other actions such as move and cancel are not consumed.
            return@setOnTouchListener false
        }
    }

    // endregion

    protected open fun setCaptureSuccess(item: CameraModel) {
        resultViewModel.setResult(item)
    }

    protected open fun setCaptureError(e: Exception) {
        // Errors are delivered through the same result as successes, with no item and the
        // exception set.
        resultViewModel.setResult(CameraModel(null, e))
    }

    protected open fun showPermissionDialog() {}
}
