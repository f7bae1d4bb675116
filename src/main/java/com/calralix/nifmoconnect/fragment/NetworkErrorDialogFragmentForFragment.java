/*
 * Shows a network error alert with a single OK button. Pressing OK reports RESULT_OK to the target
 * fragment, with the target request code and the activity's intent as data. The showing fragment
 * must call setTargetFragment before the dialog is shown, because the OK handler calls
 * getTargetFragment without a null check.
 */
package com.calralix.nifmoconnect.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calralix.nifmoconnect.R;

public class NetworkErrorDialogFragmentForFragment extends DialogFragment {

    public NetworkErrorDialogFragmentForFragment() {
        super();
    }

    public static NetworkErrorDialogFragmentForFragment newInstance() {
        NetworkErrorDialogFragmentForFragment fragment = new NetworkErrorDialogFragmentForFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog stays cancelable, so Back closes it without any result reaching the target
        // fragment.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_error_network_one_button_title)
                .setMessage(R.string.dialog_error_network_one_button_message)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // AlertDialog closes itself after a button handler returns, so this
                        // handler only needs to deliver the result.
                        NetworkErrorDialogFragmentForFragment.this.getTargetFragment().onActivityResult(NetworkErrorDialogFragmentForFragment.this.getTargetRequestCode(), Activity.RESULT_OK, NetworkErrorDialogFragmentForFragment.this.getActivity().getIntent());
                    }
                }).create();
        return alertDialog;
    }


}
