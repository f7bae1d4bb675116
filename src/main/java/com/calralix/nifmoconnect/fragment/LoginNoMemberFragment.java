/*
 * Shows an authentication error screen, tracked as AUTHENTICATION_ERROR_Android. One button opens
 * a fixed web page in the browser, and a close button asks the hosting login activity to navigate
 * back. Close does nothing unless the host is a LoginActivityBase. The tracker is fetched in
 * onViewCreated, and each later resume sends the page name when the tracker exists.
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
import com.calralix.nifmoconnect.util.ActivityUtil;
import com.calralix.nifmoconnect.util.TrackingUtil;

public class LoginNoMemberFragment extends Fragment {

    private TrackingUtil mTrackingUtil;

    public LoginNoMemberFragment() {
        // Required empty public constructor
    }

    public static LoginNoMemberFragment newInstance() {
        // No arguments are set, because the screen has no configurable content.
        LoginNoMemberFragment fragment = new LoginNoMemberFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login_no_member, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTrackingUtil = TrackingUtil.getDefaultTracker(getContext());

        // Opens the page through ActivityUtil with the current activity and leaves this screen in
        // place underneath.
        view.findViewById(R.id.buttonAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.navigateWebBrowser(getActivity(), "http://mobile-service.example/my/error/");
            }
        });

        // Close only navigates back on the login activity and starts nothing else.
        view.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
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

        // Sent on every resume, so each return to the screen counts as a new view.
        if(mTrackingUtil != null) {
            mTrackingUtil.sendGAPageName("AUTHENTICATION_ERROR_Android");
        }
    }
}
