/*
 * Shows the push notification preference screen from an XML resource and keeps its switch in step
 * with a boolean stored under the push_setting_key string. onCreatePreferences loads the
 * hierarchy. onViewCreated colours the switch title and summary, sets the switch from the stored
 * value (true when absent), and installs a change listener. onStart fetches the default
 * SharedPreferences that the listener writes to, so the listener depends on onStart having run
 * before the switch is toggled.
 */
package com.calralix.nifmoconnect.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.calralix.nifmoconnect.R;

/**
 * Fragment for the push settings screen
 *
 */

public class PushSettingFragment extends PreferenceFragmentCompat {

    /**
     * Colour codes parsed by Color.parseColor: the first colours the first eight characters of the
     * title, the second the first four characters of the summary.
     */
    private static final String PURPLE_COLOR_CODE = "#330066";
    private static final String BLACK_COLOR_CODE = "#111111";
    private SharedPreferences mSharedPreferences;

    private PreferenceManager preferenceManager;


    private SwitchPreferenceCompat switchPreference_Push_Setting;
    private SwitchPreferenceCompat switchPreference_SAS_Manager;
    /**
     *
     * @return A new instance of fragment PushSettingFragment
     */
    public static PushSettingFragment newInstance() {
        PushSettingFragment fragment = new PushSettingFragment();

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fetched with the framework android.preference helper for the activity. The change
        // listener writes to this object.
        mSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        addPreferencesFromResource(R.xml.push_setting_preferences);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.preferenceManager = getPreferenceManager();
        // The key string must name a SwitchPreferenceCompat in push_setting_preferences, otherwise
        // the cast fails or the next line gets null.
        this.switchPreference_Push_Setting = (SwitchPreferenceCompat)getPreferenceManager().findPreference(getString(R.string.push_setting_key));

        // The title string needs at least eight characters and the summary at least four, or
        // setSpan throws for an end past the text.
        switchPreference_Push_Setting.setTitle(setColorString( getResources().getString(R.string.push_setting_preferences_title), PURPLE_COLOR_CODE, 0, 8));
        switchPreference_Push_Setting.setSummary(setColorString(getResources().getString(R.string.checked_push_setting_message), BLACK_COLOR_CODE, 0, 4));

        // Defaults to true, so push is shown as on while nothing has been stored yet.
        boolean isAllowToReceivePush = preferenceManager.getSharedPreferences().getBoolean(getResources().getString(R.string.push_setting_key), true);
        if(isAllowToReceivePush){
            switchPreference_Push_Setting.setChecked(true);
        } else {
            switchPreference_Push_Setting.setChecked(false);
        }

        // Writes the new value under the same key and returns true so the switch accepts the
        // change. apply saves in the background without blocking the click.
        switchPreference_Push_Setting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isChecked = (Boolean) newValue;
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean(getString(R.string.push_setting_key), isChecked);
                editor.apply();
                return true;
            }
        });


    }

    /**
     * Returns a new SpannableString over text, coloured with color from position1 inclusive to
     * position2 exclusive. SPAN_EXCLUSIVE_EXCLUSIVE leaves text later inserted at either edge
     * uncoloured.
     */
    private Spannable setColorString(String text, String color, int position1, int position2) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), position1, position2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

}
