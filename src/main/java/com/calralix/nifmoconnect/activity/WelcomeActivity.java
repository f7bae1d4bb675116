/*
 * Runs the first-launch tutorial. It hosts a TutorialFragment, shows an upgrade notice dialog when
 * a stored preference flag is set, and reports the first tutorial page view. Setup happens in
 * onCreateView from LoginActivityBase rather than in onCreate. Back presses go to the fragment
 * before the default handling runs.
 */
package com.calralix.nifmoconnect.activity;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.data.AppPreferences;
import com.calralix.nifmoconnect.fragment.AppUpgradedDialogFragment;
import com.calralix.nifmoconnect.fragment.TutorialFragment;
import com.calralix.nifmoconnect.util.TrackingUtil;

/**
 *  初回の起動時のツアー画面
 */
public class WelcomeActivity extends LoginActivityBase {

	private static TrackingUtil mTrackingUtil = null;
	private AppPreferences mPreferences;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);

		mTrackingUtil = TrackingUtil.getDefaultTracker(getApplication());

		setContentView(R.layout.activity_tutorial);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, TutorialFragment.newInstance(), null)
					.commit();
		}

		mPreferences = AppPreferences.getInstance(getApplication());
		// The dialog is shown only when the is_set_change_version_key preference is true. The tag
		// lookup keeps a second copy from being shown when the activity is recreated.
		if(mPreferences.getBoolean(getString(R.string.is_set_change_version_key), false)) {
			DialogFragment firstTryDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("APP_UPGRADED_DIALOG_TAG_ID");
			if (firstTryDialog == null) {
				firstTryDialog = AppUpgradedDialogFragment.newInstance();
				firstTryDialog.show(getSupportFragmentManager(), "APP_UPGRADED_DIALOG_TAG_ID");
				firstTryDialog.setCancelable(false);
			} else if (firstTryDialog.getActivity() != this) {
				firstTryDialog = AppUpgradedDialogFragment.newInstance();
				firstTryDialog.show(getSupportFragmentManager(), "APP_UPGRADED_DIALOG_TAG_ID");
				firstTryDialog.setCancelable(false);
			}
		}
		if(mTrackingUtil != null) {
			mTrackingUtil.sendGAPageName("TUTORIAL_1_Android");
		}
	}

	@Override
	public void onBackPressed() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
		// The fragment gets the first chance at Back. The default behavior runs only when the
		// container holds no TutorialFragment or its onBackPressed returns false.
		if (f == null || !(f instanceof TutorialFragment) || !((TutorialFragment) f).onBackPressed()) {
			super.onBackPressed();
		}
	}
}
