/*
 * Hosts one content fragment in a bottom-sheet dialog with the same settings as
 * CenterBottomDialogContainer: the dialog_container layout, the rounded_16 background,
 * content-sized height and a bottom margin. After the view is created, the subclass's child
 * receives this dialog's arguments and is shown in containerId.
 */
package lib.base.ui.fragments.containers

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import lib.base.R
import lib.base.databinding.DialogContainerBinding
import lib.base.extensions.show
import lib.base.ui.fragments.common.CommonBottomDialogFragment

abstract class RoundedBottomDialogContainer : CommonBottomDialogFragment<DialogContainerBinding>() {
    override val layoutId: Int = R.layout.dialog_container
    override val backgroundRoot: Int = R.drawable.drawable_rounded_16
    override val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * Together with the inherited top, left and right margins, this gives values for all four
     * margins.
     */
    override val bottomMargin: Int? = R.dimen.margin_24
    protected open val containerId: Int = R.id.containerFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments are handed to the same child instance that is shown.
        val contentFragment = getContentFragment().apply {
            arguments = this@RoundedBottomDialogContainer.arguments
        }
        childFragmentManager.show(contentFragment, containerId)
    }

    /**
     * This is called on each onViewCreated, so every new view of the dialog embeds the fragment
     * returned here.
     */
    protected abstract fun getContentFragment(): Fragment
}
