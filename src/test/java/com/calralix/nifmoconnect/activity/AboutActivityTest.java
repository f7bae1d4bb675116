package com.calralix.nifmoconnect.activity;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.ListFragment;

import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.fragment.WebViewFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10: the about screen from the drawer, its rows and where they lead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AboutActivityTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = AppTestSupport.freshApp();
    }

    @Test
    public void drawerOpensAboutWhoseRowsShowVersionCopyrightAndBrowserPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity finish its posted startup work before the drawer is driven.
        AppTestSupport.settle();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_about_app, 0);
        // Robolectric records started activities instead of launching them, so the next screen is
        // built from this recorded intent.
        Intent aboutIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        AppTestSupport.settle();
        ListView list = ((ListFragment) about.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getListView();
        // Eleven child views means every row is laid out at this screen height, so
        // getChildAt(position) returns the row at that list position.
        assertEquals(11, list.getChildCount());
        assertEquals(mApp.getString(R.string.about_app_version), title(list, 1));
        // The sub-title must show the version name the test expects from the build.
        assertEquals("2.0.17", ((TextView) list.getChildAt(1).findViewById(R.id.textViewSubTitle)).getText().toString());
        assertEquals(mApp.getString(R.string.about_app), title(list, 3));
        assertEquals(mApp.getString(R.string.about_footer), title(list, 10));

        // The copyright row opens the packaged page under its own title.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent copyright = shadowOf(about).getNextStartedActivity();
        assertEquals(AssetWebActivity.class.getName(), copyright.getComponent().getClassName());
        AssetWebActivity page = Robolectric.buildActivity(AssetWebActivity.class, copyright).setup().get();
        AppTestSupport.settle();
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        assertEquals(mApp.getString(R.string.copyright_app_title), toolbar.getTitle().toString());
        WebView webView = ((WebViewFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getWebView();
        // Robolectric's WebView does not render; its shadow only records the URL it was asked to
        // load. That is why the asset itself is opened below, to check it is a complete page.
        assertEquals("file:///android_asset/copyright.htm", shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open("copyright.htm")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("</html>"));
        }

        // The notice row and the company row open the browser.
        list.performItemClick(list.getChildAt(4), 4, 4);
        Intent notice = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, notice.getAction());
        assertEquals("http://service.example/my/notice/", notice.getDataString());
        // Each getNextStartedActivity call removes the intent it returns, so the next read gives
        // the company row's intent and not the notice row's.
        list.performItemClick(list.getChildAt(7), 7, 7);
        assertEquals("http://service.example/my/company/",
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    private static String title(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.textViewTitle)).getText().toString();
    }
}
