/*
 * Resolves a NavController from a fragment or an activity. The fragment version climbs the chain
 * of parents, then tries its own view, and finally falls back to the activity version, which scans
 * the activity's fragment manager. Both throw rather than return null.
 */
package lib.base.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavHost
import androidx.navigation.Navigation

/**
 * The controller of the nearest NavHost: the fragment itself, one of its parents or the primary
 * navigation fragment of their managers; then the one set on the fragment's view; then the
 * activity's. Throws when there is none.
 */
fun Fragment.getNavController(): NavController {
    var fragment: Fragment? = this
    while (fragment != null) {
        if (fragment is NavHost) return fragment.navController
        val primary = fragment.parentFragmentManager.primaryNavigationFragment
        if (primary is NavHost) return primary.navController
        fragment = fragment.parentFragment
    }
    // runCatching turns the failed lookup for a view without a controller into null, so the search
    // goes on to the activity; a fragment with no view yet skips this step.
    view?.let { view ->
        runCatching { Navigation.findNavController(view) }.getOrNull()?.let { return it }
    }
    return requireActivity().getNavController()
}

/**
 * The controller of the activity's NavHost fragment, the primary navigation fragment first.
 * Throws when the activity has no NavHost.
 */
fun FragmentActivity.getNavController(): NavController {
    val fragments = listOfNotNull(supportFragmentManager.primaryNavigationFragment) +
        supportFragmentManager.fragments
    // The primary navigation fragment heads the list, so it wins over other NavHost fragments; it
    // may also appear a second time, which does no harm because the first hit returns.
    return fragments.firstNotNullOfOrNull { (it as? NavHost)?.navController }
        ?: throw IllegalStateException("Activity $this does not have a NavHost")
}
