/*
 * Base for full-screen dialogs: it applies the FullScreen_Dialog theme, makes the window
 * background transparent, blocks cancelling by back press or outside touch, and registers itself
 * as the show listener so subclasses can override onShow.
 */
package ru.zendavex.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sirenapp.app.R;

public abstract class BaseFullScreenDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    public BaseFullScreenDialogFragment() {
    }

    // Override to make it full screen
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setCancelable(false);
        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.FullScreen_Dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

}
