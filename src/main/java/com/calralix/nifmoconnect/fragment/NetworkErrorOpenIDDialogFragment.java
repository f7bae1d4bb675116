/*
 * Shows a network error alert with retry and OK buttons that the user cannot cancel. A caller
 * registers a NetworkErrorDialogListener through setDialogListener before the dialog is shown.
 * Retry calls onRetryClick and then dismisses, while OK only dismisses. Retry needs a listener to
 * be set, because its handler calls the listener without a null check.
 */
package com.calralix.nifmoconnect.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calralix.nifmoconnect.R;

/**
 * Use AlertDialog.Builder to create OpenIDFragment.
 */
public class NetworkErrorOpenIDDialogFragment extends DialogFragment {

    /**
     * Set only through setDialogListener and never placed in the fragment arguments.
     */
    private NetworkErrorDialogListener listener = null;

    public static NetworkErrorOpenIDDialogFragment createInstance() {
        NetworkErrorOpenIDDialogFragment fragment = new NetworkErrorOpenIDDialogFragment();
        return fragment;
    }

    /* Constructor */
    public NetworkErrorOpenIDDialogFragment() {
    }

    /**
     * Create instance of AlertDialog
     *
     * @param savedInstanceState
     * @return an instance of AlertDialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(null)
                .setTitle(R.string.dialog_error_network_title)
                .setMessage(R.string.dialog_error_network_message)
                .setPositiveButton(R.string.dialog_button_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener runs before dismiss, so it is called while the dialog is
                        // still showing.
                        listener.onRetryClick();
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }


    /**
     * Must be called before the user can press retry.
     */
    public void setDialogListener(NetworkErrorDialogListener listener) {
        this.listener = listener;
    }

    /**
     * After this, only the OK button can be used safely, since retry calls the listener directly.
     */
    public void removeDialogListener() {
        this.listener = null;
    }
}
