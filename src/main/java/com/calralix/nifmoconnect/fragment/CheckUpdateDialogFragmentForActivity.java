/*
 * Asks whether to update and reports each choice to the host activity, which has to implement the
 * listener interface. The cancel-labelled positive button calls onUpdateFinishClick, the
 * update-labelled negative button calls onUpdateURLClick, and a back press calls
 * onBackButtonClick. The listener is taken from the activity on attach and cleared on detach, so
 * callbacks reach only the activity the dialog is attached to.
 */
package com.calralix.nifmoconnect.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calralix.nifmoconnect.R;

public class CheckUpdateDialogFragmentForActivity extends DialogFragment {

    /**
     * Implemented by the host activity. One method is called per button press or back press.
     */
    public interface CheckUpdateDialogFragmentListener {
        public void onUpdateURLClick();
        public void onUpdateFinishClick();
        public void onBackButtonClick();
    }

    private CheckUpdateDialogFragmentListener mListener;

    /*
     * (非 Javadoc)
     * @see androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.check_update_dialog_title);
        // The positive button carries the cancel text and the negative button carries the update
        // text. As a result, positive maps to onUpdateFinishClick and negative maps to
        // onUpdateURLClick.
        builder.setMessage(R.string.check_update_dialog_content)
                .setPositiveButton( R.string.check_update_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onUpdateFinishClick();
                    }
                })
                .setNegativeButton( R.string.check_update_dialog_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onUpdateURLClick();
                    }
                });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Runs once for a back press, on its key up. Returning false keeps the dialog's
                // default back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    mListener.onBackButtonClick();
                }
                return false;
            }
        });
        return builder.create();
    }

    @Override
    public void onAttach( Activity activity ) {
        // The cast throws ClassCastException when the activity does not implement the listener, so
        // attaching fails at this point.
        mListener = (CheckUpdateDialogFragmentListener)activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared so the dialog holds no reference to the activity after detach.
        mListener = null;
        super.onDetach();
    }

}
