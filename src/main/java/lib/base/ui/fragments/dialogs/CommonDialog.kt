/*
 * Builds a two-button alert from strings given to getInstance and reports the pressed button as a
 * fragment result. getInstance stores the texts and a request key in the arguments. onCreateDialog
 * reads them into an AlertDialog whose click listener is this fragment, and onClick sends the
 * result.
 */
package lib.base.ui.fragments.dialogs

import android.content.DialogInterface
import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult

class CommonDialog : DialogFragment(), DialogInterface.OnClickListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        // Here getString is Bundle.getString, so absent keys give null; with null arguments the
        // alert gets no title, message or buttons.
        arguments?.apply {
            builder.setTitle(getString(KEY_HEADER))
            builder.setMessage(getString(KEY_TITLE))
            builder.setPositiveButton(getString(KEY_OK), this@CommonDialog)
            builder.setNegativeButton(getString(KEY_CANCEL), this@CommonDialog)
        }
        return builder.create()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // A back press or an outside touch never reaches onClick, so no result is sent in those
        // cases.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                setArguments(
                    RESULT_OK to RESULT_OK
                )
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                setArguments(
                    RESULT_CANCEL to RESULT_CANCEL
                )
            }
        }
    }

    // Delivers the result under the request key passed as the tag
    private fun setArguments(vararg pair: Pair<String, Any>) {
        arguments?.apply {
            // For example, with tag "confirm", the OK button sends result key "confirm" with the
            // bundle {RESULT_OK: "RESULT_OK"}, and a null tag sends nothing.
            getString(KEY_TAG)?.let {
                setFragmentResult(it, bundleOf(*pair))
            }
        }
    }

    companion object {
        fun getInstance(
            title: String? = null,
            cancel: String? = null,
            header: String? = null,
            ok: String? = null,
            tag: String? = null,
        ): CommonDialog =
            CommonDialog().also {
                // Any of the five values may be null, and bundleOf stores nulls as null entries.
                it.arguments = bundleOf(
                    KEY_TAG to tag,
                    KEY_TITLE to title,
                    KEY_CANCEL to cancel,
                    KEY_HEADER to header,
                    KEY_OK to ok
                )
            }

        private const val KEY_TAG = "KEY_TAG"
        private const val KEY_TITLE = "TAG_TITLE"
        private const val KEY_CANCEL = "TAG_CANCEL"
        private const val KEY_HEADER = "TAG_HEADER"
        private const val KEY_OK = "TAG_OK"
        const val RESULT_OK = "RESULT_OK"
        const val RESULT_CANCEL = "RESULT_CANCEL"
    }
}
