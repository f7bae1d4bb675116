/*
 * Shows a dialog built from a custom layout whose single OK button dismisses it. A page-name
 * tracking event is sent each time the fragment resumes. The tracker is fetched in onCreate, which
 * runs before onResume, and the send is skipped while the tracker is null.
 */
package com.calralix.nifmoconnect.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.util.TrackingUtil;

public class AppUpgradedDialogFragment extends DialogFragment {

    private AlertDialog alertDialog;
    private TrackingUtil mTrackingUtil;

    public static AppUpgradedDialogFragment newInstance(){
        return new AppUpgradedDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrackingUtil = TrackingUtil.getDefaultTracker(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTrackingUtil != null) {
            mTrackingUtil.sendGAPageName("SPLASH_DIALOG_Android");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container for the
        // custom view.
        View containView = inflater.inflate(R.layout.dialog_app_upgraded, null);
        builder.setView(containView); // カスタムビュー

        Button button = (Button) containView.findViewById(R.id.button_upgraded_ok);
        alertDialog = builder.create();
        // The window background is made transparent so only the custom layout's own drawing shows.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refers to the field assigned above, so the button closes this dialog.
                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        builder.setView(containView);
        return alertDialog;
    }
}
