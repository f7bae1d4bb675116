/*
 * Asks the same update question but reports to a target fragment through that fragment's
 * onActivityResult, not through a listener. The update button sends RESULT_OK, while the cancel
 * button and back both send RESULT_CANCELED. Each call passes the target request code and the host
 * activity's intent. Every handler calls getTargetFragment() directly, so a target has to be set
 * before the dialog is shown.
 */
package com.calralix.nifmoconnect.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calralix.nifmoconnect.R;

public class CheckUpdateDialogFragmentForFragment extends DialogFragment {

    /**
     * 新しくインスタンス化する
     *
     * @return インスタンス
     */
    public static CheckUpdateDialogFragmentForFragment newInstance() {
        return new CheckUpdateDialogFragmentForFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.check_update_dialog_title)
                .setMessage(R.string.check_update_dialog_content)
                .setPositiveButton(R.string.check_update_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button carries the cancel label, so it reports
                        // RESULT_CANCELED.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
                    }
                })
                .setNegativeButton(R.string.check_update_dialog_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The update-labelled negative button reports RESULT_OK. The request code
                        // lets the target tell this result apart from others it receives.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            // Back also reports RESULT_CANCELED, once per press. Returning
                            // false keeps the default back handling.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
                        }
                        return false;
                    }
                }).create();
        return dialog;
    }
}
