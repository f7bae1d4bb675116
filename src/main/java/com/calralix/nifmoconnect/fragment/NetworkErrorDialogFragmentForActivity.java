package com.calralix.nifmoconnect.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calralix.nifmoconnect.R;

/**
 * Dialog show error network with only one button "OK"
 */
public class NetworkErrorDialogFragmentForActivity extends DialogFragment {

    /* Constructor */
    public NetworkErrorDialogFragmentForActivity() {
        super();
    }

    /**
     * The return type is narrowed to AlertDialog.
     */
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_error_network_one_button_title);
        // OK only forwards to the listener. The dialog closes through AlertDialog's default button
        // handling.
        builder.setMessage(R.string.dialog_error_network_one_button_message)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User touched the dialog's positive button
                        mListener.onOKClick();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }


    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement NetworkErrorDialogFragmentListener, or this cast throws
        // ClassCastException on attach.
        mListener = (NetworkErrorDialogFragmentListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the fragment keeps no reference to the activity.
        mListener = null;
        super.onDetach();
    }

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
    public interface NetworkErrorDialogFragmentListener {
        public void onOKClick();
    }

    /* Use this instance of the interface to deliver action events */
    private NetworkErrorDialogFragmentListener mListener;
}
