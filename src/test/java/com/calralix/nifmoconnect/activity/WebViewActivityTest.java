/*
 * Starts AboutActivity and calls AboutFragment's private navigateWebView through reflection with a
 * local URL, capturing the intent it starts. That intent is then used to build WebViewActivity.
 * The test checks that its toolbar is visible and titled with the app name, that the container's
 * first child is the same WebView that WebViewFragment holds, and that this web view last loaded
 * the URL that was passed in.
 */
package com.calralix.nifmoconnect.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.fragment.AboutFragment;
import com.calralix.nifmoconnect.fragment.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11: the web page screen, started as AboutFragment.navigateWebView starts it, opens with its
 * toolbar and the fragment's web view in the container, and loads the URL it is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensWithToolbarAndLoadsTheUrlItsCallerHandsOn() throws Exception {
        AppTestSupport.freshApp();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AboutFragment fragment = (AboutFragment) about.getSupportFragmentManager().findFragmentById(R.id.container);
        // The method is private and reached by reflection, so renaming it or changing its
        // parameter breaks the test at run time with NoSuchMethodException, not at compile time.
        Method navigateWebView = AboutFragment.class.getDeclaredMethod("navigateWebView", String.class);
        navigateWebView.setAccessible(true);
        navigateWebView.invoke(fragment, "http://localhost/help.html");
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        // Building from the captured intent carries whatever extras navigateWebView put in it, so
        // the URL reaches the screen by the same route as in the app.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Settling runs the work queued during setup before the toolbar and the loaded URL are
        // read.
        AppTestSupport.settle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        WebView webView = ((WebViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getWebView();
        FrameLayout container = activity.findViewById(R.id.container);
        // assertSame demands the very same object, so a second WebView placed in the container
        // would fail this check.
        assertSame(webView, container.getChildAt(0));
        // The shadow records the URL given to loadUrl, which lets the load be checked without any
        // network.
        assertEquals("http://localhost/help.html", shadowOf(webView).getLastLoadedUrl());
    }
}
