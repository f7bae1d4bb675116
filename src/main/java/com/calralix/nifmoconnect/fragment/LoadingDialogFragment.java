/*
 * Shows a spinner dialog with a message that the user cannot dismiss. createInstance stores the
 * message in the arguments, and onCreate reads it back, falling back to a string resource when it
 * is absent or null. onCreateDialog uses that field, so the text is fixed before the dialog is
 * built.
 */
package com.calralix.nifmoconnect.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.calralix.nifmoconnect.R;

public class LoadingDialogFragment extends DialogFragment {

    private static final String EXTRA_MESSAGE = "extra_message";

    private String mMessage;


    /**
     * Create instance LoadingDialogFragment
     * @param message Display message on loading dialog
     * @return An instance LoadingDialogFragment
     */
    public static LoadingDialogFragment createInstance(String message) {
        Bundle args = new Bundle();
        // A null message is stored as is and is replaced by the default loading text in onCreate.
        args.putString(EXTRA_MESSAGE, message);

        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Create instance LoadingDialogFragment
     * @return An instance LoadingDialogFragment
     */
    public static LoadingDialogFragment createInstance() {

        return createInstance(null);
    }

    /* Constructor */
    public LoadingDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mMessage = bundle.getString(EXTRA_MESSAGE);
        }

        if (mMessage == null) {
            // Runs while the fragment is attached, so getActivity() supplies the resources for the
            // default text.
            mMessage = getActivity().getResources().getString(R.string.home_listview_loading);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Both the fragment and the dialog are made non-cancellable, so Back does not close it and
        // the code that showed it has to dismiss it.
        setCancelable(false);
        dialog.setMessage(mMessage);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        return dialog;
    }


}
