/*
 * Hosts one content fragment in a full-screen dialog with the dialog_container layout. After the
 * view is created, the child from getContentFragment takes this dialog's arguments, and the child
 * fragment manager shows it in containerId.
 */
package lib.base.ui.fragments.containers

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import lib.base.R
import lib.base.databinding.DialogContainerBinding
import lib.base.extensions.show
import lib.base.ui.fragments.common.CommonDialogFragment

abstract class DialogContainer : CommonDialogFragment<DialogContainerBinding>() {
    override val layoutId: Int = R.layout.dialog_container
    protected open val containerId: Int = R.id.containerFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The displayed child receives this dialog's arguments.
        val contentFragment = getContentFragment().apply {
            arguments = this@DialogContainer.arguments
        }
        childFragmentManager.show(contentFragment, containerId)
    }

    /**
     * This runs once per onViewCreated, after the base class's own view handling.
     */
    protected abstract fun getContentFragment(): Fragment
}
