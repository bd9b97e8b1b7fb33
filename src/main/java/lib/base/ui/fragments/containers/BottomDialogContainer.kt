/*
 * Hosts a single content fragment inside a bottom-sheet dialog that uses the
 * dialog_container_bottom layout. Once the view exists, the subclass's getContentFragment supplies
 * the child, which gets this dialog's arguments and is placed into containerId by show through the
 * child fragment manager.
 */
package lib.base.ui.fragments.containers

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import lib.base.R
import lib.base.databinding.DialogContainerBottomBinding
import lib.base.extensions.show
import lib.base.ui.fragments.common.CommonBottomDialogFragment

abstract class BottomDialogContainer : CommonBottomDialogFragment<DialogContainerBottomBinding>() {
    override val layoutId: Int = R.layout.dialog_container_bottom
    protected open val containerId: Int = R.id.containerFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are set on the content fragment instance that show then receives.
        val contentFragment = getContentFragment().apply {
            arguments = this@BottomDialogContainer.arguments
        }
        childFragmentManager.show(contentFragment, containerId)
    }

    protected abstract fun getContentFragment(): Fragment
}
