/*
 * Hosts the media viewer in a dialog container, using the fragment from
 * MediaFragment.getInstance() as content, drawn edge-to-edge with light bars tinted dimColor.
 */
package lib.base.ui.fragments.viewer

import androidx.fragment.app.Fragment

import lib.base.R
import lib.base.ui.fragments.containers.DialogContainer

class MediaDialogFragment : DialogContainer() {

    /**
     * Created once with the dialog, so every getContentFragment call returns the same instance.
     */
    private val contentFragment: Fragment = MediaFragment.getInstance()
    override fun getContentFragment(): Fragment = contentFragment
    override val isStatusBarLight = true
    override val isNavigationBarLight = true
    override val statusBarColor = R.color.dimColor
    override val navigationBarColor = R.color.dimColor
    override val isEdgeToEdge = true

}
