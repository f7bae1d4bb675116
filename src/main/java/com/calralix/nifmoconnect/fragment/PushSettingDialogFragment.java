/*
 * Shows a fixed-width dialog with OK and NG buttons and reports the choice to the target fragment:
 * RESULT_OK for OK and RESULT_CANCELED for NG, each with the target request code and the
 * activity's intent. The target fragment must be set before the dialog is shown, because both
 * handlers call getTargetFragment without a null check. Each button dismisses the dialog before
 * reporting.
 */
package com.calralix.nifmoconnect.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.util.TrackingUtil;

/**
 * Dialog for push setting.
 */
public class PushSettingDialogFragment extends DialogFragment {

    private TrackingUtil mTrackingUtil;

    public static PushSettingDialogFragment newInstance() {
        return new PushSettingDialogFragment();
    }

    /* Constructor */
    public PushSettingDialogFragment() {
    }

    /**
     * Create instance of AlertDialog
     *
     * @param savedInstanceState
     * @return an instance of AlertDialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mTrackingUtil = TrackingUtil.getDefaultTracker(getContext());
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View alertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_push_setting, null);
        builder.setView(alertView);

        Button btn = (Button) alertView.findViewById(R.id.button_Push_Setting_Dialog_Ok);
        Button btnNg = (Button) alertView.findViewById(R.id.button_Push_Setting_Dialog_Ng);

        final AlertDialog alertDialog = builder.create();
        // The transparent window background lets the inflated layout draw its own background. The
        // width comes from a dimension resource and the height follows the content.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int dialogWidth = getResources().getDimensionPixelSize(R.dimen.dialog_push_setting_width);
        alertDialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        // Dismisses first, then passes the activity's existing intent as the result data rather
        // than building a new one.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                PushSettingDialogFragment.this.getTargetFragment().onActivityResult(PushSettingDialogFragment.this.getTargetRequestCode(), Activity.RESULT_OK, PushSettingDialogFragment.this.getActivity().getIntent());

            }
        });

        // NG follows the same order as OK, differing only in reporting RESULT_CANCELED.
        btnNg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                PushSettingDialogFragment.this.getTargetFragment().onActivityResult(PushSettingDialogFragment.this.getTargetRequestCode(), Activity.RESULT_CANCELED, PushSettingDialogFragment.this.getActivity().getIntent());

            }
        });

        // Tapping outside is ignored. The dialog stays cancelable, though, so Back closes it
        // without sending any result to the target fragment.
        alertDialog.setCanceledOnTouchOutside(false);
        // Create the AlertDialog object and return it
        return alertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
