package com.calralix.nifmoconnect;

import android.app.Application;
import android.os.Looper;

import com.calralix.nifmoconnect.auth.PreferenceData;
import com.calralix.nifmoconnect.auth.provider.AccountProvider;
import com.calralix.nifmoconnect.data.AppPreferences;
import com.calralix.nifmoconnect.provider.AppVersionsProvider;
import com.calralix.nifmoconnect.provider.InformationMixedProvider;
import com.calralix.nifmoconnect.provider.InformationsProvider;
import com.calralix.nifmoconnect.provider.PlanInformationProvider;
import com.calralix.nifmoconnect.provider.SASManagerProvider;
import com.calralix.nifmoconnect.util.TrackingUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nifcloud.mbaas.core.NCMB;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every test needs: a fresh start of the app's process-wide singletons (Robolectric keeps static
 * fields between tests), the analytics dry run, and a main looper run while background work posts.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Drops the singletons that hold the previous test's application, as a new process would. */
    public static Application freshApp() throws Exception {
        Class<?>[] singletons = {AppPreferences.class, AccountProvider.class,
                Class.forName(AccountProvider.class.getName() + "$UserPreferences"), PreferenceData.class,
                TrackingUtil.class, AppVersionsProvider.class, InformationsProvider.class,
                InformationMixedProvider.class, PlanInformationProvider.class, SASManagerProvider.class};
        for (Class<?> c : singletons) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        GoogleAnalytics.getInstance(app).setDryRun(true);
        NCMB.initialize(app, "", "");
        return app;
    }

    /** Runs the main looper until the condition holds (background results arrive meanwhile). */
    public static void settleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
    }

    /** Runs the main looper for a while, for work whose end shows nothing to wait on. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
