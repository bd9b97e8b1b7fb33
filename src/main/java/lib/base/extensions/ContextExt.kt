package lib.base.extensions

import android.Manifest
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings

import androidx.core.content.ContextCompat

import java.io.File

/**
 * Creates the camera chooser.
 *
 * @param title which will be displayed in chooser
 * @param isFrontFacing camera facing
 *
 * @return instance of chooser intent.
 */

fun getCaptureIntentChooser(
    uri: Uri,
    title: String = "",
    isFrontFacing: Boolean = true
): Intent {
    return Intent.createChooser(getCaptureIntent(uri, title, isFrontFacing), title)
}

/**
 * Creates the camera intent.
 *
 * @param isFrontFacing camera facing
 *
 * @return instance of camera intent.
 */

fun getCaptureIntent(
    uri: Uri,
    title: String = "",
    isFrontFacing: Boolean = true
): Intent {
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
        putExtra(MediaStore.EXTRA_OUTPUT, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        setCameraFacing(isFrontFacing)
    }
    return intent
}


/**
 * The CAMERA_FACING value for front is 0 below Android O and 1 from O on, so the two branches are
 * not interchangeable. From O, several extra keys are set together with matching values.
 */
fun Intent.setCameraFacing(isFrontFacing: Boolean) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        // LEGACY CAMERA
        putExtra("android.intent.extras.CAMERA_FACING", if (isFrontFacing) 0 else 1)
    } else {
        // CAMERA2
        if (isFrontFacing) {
            putExtra("android.intent.extras.CAMERA_FACING", 1) // front
            putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            putExtra("camerafacing", "front")
            putExtra("previous_mode", "front")
        } else {
            putExtra("android.intent.extras.CAMERA_FACING", 0) // back
            putExtra("android.intent.extra.USE_FRONT_CAMERA", false);
            putExtra("camerafacing", "rear")
            putExtra("previous_mode", "rear")
        }
    }
}


fun Context.getCaptureIntent(
    uri: Uri,
    title: String = "",
    type: String = "image/*"
): Intent {
    // Determine Uri of camera image to save.
    val outputFileUri = uri

    val allIntents: MutableList<Intent> = ArrayList<Intent>()
    val packageManager = packageManager

    // collect all camera intents
    val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // Each resolved camera activity becomes its own explicit intent, so the chooser lists every
    // camera app separately. If none resolve, only handlers for the gallery intent are offered.
    val listCam = packageManager.queryIntentActivities(captureIntent, 0)
    for (res in listCam) {
        val packageName = res.activityInfo.packageName
        val intent = Intent(captureIntent)
        intent.component = ComponentName(packageName, res.activityInfo.name)
        intent.setPackage(packageName)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
        allIntents.add(intent)
    }

    // gallery intent used as the main intent of the chooser
    val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
    // The type filters what ACTION_GET_CONTENT offers, and defaults to any image.
    galleryIntent.setType(type)

    // Create a chooser from the main intent
    val chooserIntent = Intent.createChooser(galleryIntent, title)

    // Add all other intents
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toTypedArray())
    return chooserIntent
}


/**
 * Gets the [Uri] from raw resource id.
 *
 * @param id the raw resource id.
 *
 * @return the [uri].
 */
fun Context.getUriFromRaw(id: Int): Uri =
    Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/$id")

fun Context.minimizeApp() {
    val startMain = Intent(Intent.ACTION_MAIN)
    startMain.addCategory(Intent.CATEGORY_HOME)
    // Assigning replaces any flags. NEW_TASK lets this start from a non-Activity context.
    startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(startMain)
}


/**
 * Acquires a wake lock through the given context
 *
 * @param timeout how long the wake lock should be held
 */
fun Context.wakeLock(timeout: Long = 10_000L, tag: String = "application:tag") {
    val pm = applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager

    // This is true only when the PowerManager exists and the screen is not interactive. A null
    // service or an already interactive screen acquires nothing.
    if (!(pm?.isInteractive != false)) {
        // The lock is not returned or stored. The timed acquire is the only thing that releases
        // it.
        pm?.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, tag
        )
            ?.also { it.acquire(timeout) }
    }
}

/**
 * Returns "" for schemes other than content and file, for an empty cursor, or when the provider
 * has no DISPLAY_NAME column.
 */
fun Context.getUriName(uri: Uri): String {
    var result = ""
    when (uri.scheme) {
        ContentResolver.SCHEME_CONTENT -> {
            val queryCursor = contentResolver.query(uri, null, null, null, null)

            queryCursor?.use {
                if (it.moveToFirst()) {
                    val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)

                    if (index >= 0) {
                        result = it.getString(index)
                    }
                }

            }
        }
        ContentResolver.SCHEME_FILE -> {
            // A null path becomes "", which yields an empty name rather than throwing.
            result = File(uri.path ?: "").name
        }
    }
    return result
}

/**
 * Returns 0 when the size is unknown. For file URIs, File.length() also gives 0 for a missing
 * file.
 */
fun Context.getUriSize(uri: Uri): Long {
    var result = 0L
    when (uri.scheme) {
        ContentResolver.SCHEME_CONTENT -> {
            val queryCursor = contentResolver.query(uri, null, null, null, null)

            queryCursor?.use {
                if (it.moveToFirst()) {
                    val index = it.getColumnIndex(OpenableColumns.SIZE)

                    if (index >= 0) {
                        result = it.getLong(index)
                    }
                }

            }
        }
        ContentResolver.SCHEME_FILE -> {
            result = File(uri.path ?: "").length()
        }
    }
    return result
}

/**
 * Whether the camera permission has been granted to the app.
 */
fun Context.isCameraPermission(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

/**
 * Opens the system settings page of this app, where denied permissions can be granted.
 */
fun Context.openSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
    // NEW_TASK lets this start from a non-Activity context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
