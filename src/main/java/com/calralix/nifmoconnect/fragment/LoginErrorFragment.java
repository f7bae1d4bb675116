/*
 * Shows a system error screen, tracked as SYSTEM_ERROR_Android, with retry and close buttons that
 * act on the hosting login activity. Both buttons do nothing unless the host is a
 * LoginActivityBase. The tracker is fetched in onViewCreated and used in onResume, which the
 * lifecycle runs later, and onResume still checks it for null.
 */
package com.calralix.nifmoconnect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.activity.LoginActivityBase;
import com.calralix.nifmoconnect.util.TrackingUtil;

/**
 * Fragment for login error screen
 *
 */

public class LoginErrorFragment extends Fragment {

    private TrackingUtil mTrackingUtil;

    public LoginErrorFragment() {
        // Required empty public constructor
    }

    /**
     *
     * @return A new instance of fragment LoginErrorFragment
     */
    public static LoginErrorFragment newInstance() {
        // No arguments are set, because the screen has no configurable content.
        LoginErrorFragment fragment = new LoginErrorFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_error, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTrackingUtil = TrackingUtil.getDefaultTracker(getContext());

        // Retry calls navigateBack first and then buttonLogin_onClick, so the login action starts
        // after the activity has moved back from this screen.
        view.findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof LoginActivityBase) {
                    LoginActivityBase loginActivityBase = (LoginActivityBase) activity;
                    loginActivityBase.navigateBack();
                    loginActivityBase.buttonLogin_onClick();
                }
            }
        });

        // Close only navigates back and does not start a new login.
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof LoginActivityBase) {
                    LoginActivityBase loginActivityBase = (LoginActivityBase) activity;
                    loginActivityBase.navigateBack();

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page name is sent on every resume, so each return to this screen records another
        // view.
        if(mTrackingUtil != null) {
            mTrackingUtil.sendGAPageName("SYSTEM_ERROR_Android");
        }
    }
}
