package lib.base.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import java.io.File

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Helper to get application context from fragment.
 */
val Fragment.appContext: Context
    get() = requireContext().applicationContext

/**
 * Like the other helpers here, this throws when the fragment is not attached.
 */
val Fragment.supportActionBar: ActionBar?
    get() = (requireActivity() as? AppCompatActivity)?.supportActionBar

fun Fragment.setStatusBarColor(@ColorInt color: Int) = requireActivity().window.setStatusBarColor(color)

fun Fragment.setNavigationBarColorRes(@ColorRes color: Int) = requireActivity().window.setNavigationBarColor(getColorRes(color))

fun Fragment.setStatusBarLight(isLight: Boolean) = requireActivity().window.setStatusBarLight(isLight)


fun Fragment.setNavigationBarLight(isLight: Boolean) = requireActivity().window.setNavigationBarLight(isLight)


/**
 * Throws if the colour resource cannot be resolved to a ColorStateList.
 */
fun Fragment.getColor(@ColorRes color: Int): ColorStateList =
    AppCompatResources.getColorStateList(requireContext(), color)!!


fun Fragment.getTextSizePx(size:Int):Int = requireContext().getTextSizePx(size)


/**
 * Returns the index before moving, not the new one. Without an adapter, pages is used as the item
 * count. With 3 items at index 2 and looping, one page wraps to 0. Without looping it requests 3.
 */
fun ViewPager2.next(pages: Int = 1, isLoop:Boolean = false)
        : Int {
    val index = currentItem

    val endIndex = (this.adapter?.itemCount?:pages)

    currentItem = if(isLoop && endIndex > 0) {
        (index + pages) % endIndex
    } else {
        (index + pages)
    }

    return index
}

/**
 * The old index is returned. Nothing here keeps the result from going below 0.
 */
fun ViewPager2.previous(pages: Int = 1):Int {
    val index = currentItem
    currentItem -= pages
    return index
}

/**
 * Includes the instance hash, so a recreated fragment of the same class gets a different id.
 */
val Fragment.fragmentId: String
    get() = "${javaClass.simpleName}_${hashCode()}"

/**
 * Collection stops below the given state, restarts on reaching it again, and ends when the owner
 * is destroyed.
 */
fun <T> Flow<T>.flowLifecycle(lifecycle: LifecycleOwner, state: Lifecycle.State, onEach: (T) -> Unit) {
    this.flowWithLifecycle(lifecycle.lifecycle, state)
        .onEach { onEach.invoke(it) }
        .launchIn(lifecycle.lifecycleScope)
}

fun <T> Flow<T>.flowLifecycle(lifecycle: LifecycleOwner, onEach: (T) -> Unit) {
    this.flowWithLifecycle(lifecycle.lifecycle, Lifecycle.State.STARTED)
        .onEach { onEach.invoke(it) }
        .launchIn(lifecycle.lifecycleScope)
}

/**
 * Every call creates a new empty file, named like JPEG_<millis>_<random>.jpg. Returns null when
 * the pictures directory is unavailable or creation throws.
 */
fun Fragment.getImageFile(): File? {
    // Create an image file
    return try {
        requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.let { storageDir ->
            File.createTempFile(
                "JPEG_${System.currentTimeMillis()}_", /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
            )
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * If getUriForFile throws, for example when the authority does not match, null is returned but the
 * created file remains on disk.
 */
fun Fragment.getImageUri(authorities:String): Uri? {
    return try {
        getImageFile()?.let {
            FileProvider.getUriForFile(requireContext(), authorities, it)
        }
    } catch (e: Exception) {
        null
    }
}

fun Fragment.getColorRes(@ColorRes colorId: Int) = requireContext().getColorRes(colorId)

/**
 * Returns the parent fragment, searching in the parents of this fragment if the requested type is found
 *
 * @param T specifies the type of the parent fragment to search for in the ancestors of this fragment.
 *  If [T] is not found, this function returns null.
 * @return the parent of this fragment of the given type [T] or `null` if no parent fragment in the ancestors
 *  of this fragment of the given type is found
 */
inline fun <reified T : Fragment> Fragment.getParent(): T? {
    // Starts at the parent, so this fragment itself is never returned. The nearest matching
    // ancestor wins.
    var fragment: Fragment? = parentFragment
    while (fragment != null) {
        if (fragment is T) return fragment
        fragment = fragment.parentFragment
    }

    return null
}


/**
 * Get drawable of [id] if is available
 */
fun Fragment.getDrawable(@DrawableRes id: Int): Drawable? =
    ResourcesCompat.getDrawable(requireContext().resources, id, null)

/**
 * Puts [fragment] into the container [containerId] in place of whatever it holds there.
 */
fun FragmentManager.show(fragment: Fragment, @IdRes containerId: Int) {
    beginTransaction()
        .replace(containerId, fragment)
        .commit()
}
