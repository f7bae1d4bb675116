package com.calralix.nifmoconnect.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.fragment.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * J11: the web page screen opens with its toolbar and the fragment's web view in the container.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensWithToolbarAndWebView() throws Exception {
        AppTestSupport.freshApp();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        AppTestSupport.settle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        WebView webView = ((WebViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getWebView();
        FrameLayout container = activity.findViewById(R.id.container);
        assertSame(webView, container.getChildAt(0));
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
