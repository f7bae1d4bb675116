/*
 * Opens the push settings from MainActivity's drawer and checks the switch bound to
 * push_setting_key. It checks the switch's checked state on a fresh app and the coloured spans on
 * its title and summary. It also checks that one tap stores false in the default shared
 * preferences, and that a screen built again from the same intent shows the switch off. open
 * builds PushSettingActivity and idles the main looper so the preference fragment is attached
 * before it is read from the container. assertColoured checks the text and one foreground colour
 * span running from 0 to end.
 */
package com.calralix.nifmoconnect.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7: the drawer's push item opens the push settings, whose switch shows and stores push_setting_key.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingActivityTest {

    @Test
    public void drawerOpensSwitchThatShowsAndStoresPushSetting() throws Exception {
        Application app = AppTestSupport.freshApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_push_information_setting, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PushSettingActivity.class.getName(), next.getComponent().getClassName());

        PreferenceFragmentCompat screen = open(next);
        SwitchPreferenceCompat push = screen.findPreference(app.getString(R.string.push_setting_key));
        // Nothing is stored under the key on a fresh app, so this checked state is the
        // preference's own default.
        assertTrue(push.isChecked());
        // The title's colour span must cover exactly characters 0 to 8; changing the title's
        // wording or the span's range means changing this count.
        assertColoured(push.getTitle(), app.getString(R.string.push_setting_preferences_title), "#330066", 8);
        assertColoured(push.getSummary(), app.getString(R.string.checked_push_setting_message), "#111111", 4);

        // A tap on the row turns pushes off and stores it; the screen opened again shows it off.
        screen.getListView().getChildAt(0).performClick();
        // The read falls back to true, so false can only come from a value that the tap stored,
        // not from a missing key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.push_setting_key), true));
        // A new activity built from the same intent reads the stored value, so the unchecked
        // switch is not just the old view's state.
        push = open(next).findPreference(app.getString(R.string.push_setting_key));
        assertFalse(push.isChecked());
    }

    private static PreferenceFragmentCompat open(Intent intent) {
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class, intent).setup().get();
        // Idling the main looper for 100 ms runs the pending fragment transaction and the list's
        // layout, which the row click and findPreference calls rely on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void assertColoured(CharSequence shown, String text, String color, int end) {
        assertEquals(text, shown.toString());
        assertTrue("not coloured: " + text, shown instanceof Spanned);
        Spanned spanned = (Spanned) shown;
        // Only the first colour span found in 0..end is checked; if there is none, indexing [0]
        // throws instead of failing an assertion.
        ForegroundColorSpan span = spanned.getSpans(0, end, ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor(color), span.getForegroundColor());
        // Start and end together pin the span to exactly the first end characters, for example 0
        // to 4 for the summary.
        assertEquals(0, spanned.getSpanStart(span));
        assertEquals(end, spanned.getSpanEnd(span));
    }
}
