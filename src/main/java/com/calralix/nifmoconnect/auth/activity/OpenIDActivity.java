/*
 * Hosts a WebView that loads a login endpoint and watches its navigation for the configured
 * redirect URI. Callers launch it through startLoginActivity and read the result: when a page
 * whose URL starts with the redirect URI finishes loading, the full URL comes back in
 * EXTRA_SESSION_DATA_URI with RESULT_LOGIN_SUCCEED. Links on the two issuer hosts stay in the
 * WebView; any other URL is handed to other apps. The inner WebViewClient carries the redirect
 * flag from shouldOverrideUrlLoading or onPageStarted to onPageFinished, where it is acted on and
 * cleared.
 */
package com.calralix.nifmoconnect.auth.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calralix.nifmoconnect.auth.APIParams;
import com.calralix.nifmoconnect.auth.R;
import com.calralix.nifmoconnect.auth.utils.DebugLog;

public class OpenIDActivity extends AppCompatActivity {

    private static final String TAG = "OpenIDActivity";
    /**
     * Request code used by the two-argument overloads; the caller matches it in onActivityResult.
     */
    public static final int REQUEST_LOGIN = 0x101;
    /**
     * Result codes start at 1, Activity.RESULT_FIRST_USER, so they do not collide with RESULT_OK
     * (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_LOGIN_SUCCEED = 1;
    public static final int RESULT_LOGIN_CANCELED = 2;
    public static final String EXTRA_ENDPOINT_URI = "extra_endpoint_uri";
    public static final String EXTRA_SESSION_DATA_URI = "extra_session_data_uri";
    private WebView mWebView;
    private ProgressBar mProgressBar;

    public static void startLoginActivity(Activity activity, String endpointUri) {
        startLoginActivity(activity, endpointUri, REQUEST_LOGIN);
    }

    public static void startLoginActivity(Fragment fragment, String endpointUri) {
        startLoginActivity(fragment, endpointUri, REQUEST_LOGIN);
    }

    public static void startLoginActivity(Activity activity, String endpointUri, int requestCode) {
        Intent i = new Intent(activity, OpenIDActivity.class);
        i.putExtra(EXTRA_ENDPOINT_URI, endpointUri);

        activity.startActivityForResult(i, requestCode);
    }

    public static void startLoginActivity(Fragment fragment, String endpointUri, int requestCode) {

        // The fragment must be attached, since its Activity is the Intent's context; the result is
        // delivered to the fragment's onActivityResult.
        Intent i = new Intent(fragment.getActivity(), OpenIDActivity.class);
        i.putExtra(EXTRA_ENDPOINT_URI, endpointUri);

        fragment.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_openid_webview);

        Intent i = getIntent();
        // If this extra is missing, a fresh start loads nothing.
        String openIDUri = i.getStringExtra(EXTRA_ENDPOINT_URI);
        mWebView = (WebView) findViewById(R.id.webView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBarWebView);

        // create client for webview
        mWebView.setWebViewClient(new OpenIDWebViewClient());
        mWebView.setWebChromeClient(new OpenIDWebChromeCliient());

        // Set necessary settings
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is turned on so the issuer's login pages can run their scripts.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        // Allow passive mixed content (active content such as scripts stays blocked) for API Level 21 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources such as images load on a secure
            // page, which the stricter default mode blocks.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mProgressBar.setVisibility(View.INVISIBLE);
        // Progress runs on a 10 to 110 scale: onPageStarted sets 10 and each WebView progress
        // value gets 10 added, so 50 percent shows as 60 of 110 and the bar is never empty while
        // visible.
        mProgressBar.setMax(110);
        mProgressBar.setProgress(0);

        // After recreation the WebView restores its back/forward history from the bundle instead
        // of reloading the endpoint.
        if (savedInstanceState == null) {
            // load endpoint url
            if (openIDUri != null) {
                mWebView.loadUrl(openIDUri);
            }
        } else {
            // recreate activity to restore view
            mWebView.restoreState(savedInstanceState);
        }

        // Shows the Up arrow; its press is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView pause and resume follow the Activity lifecycle.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Remove the WebView from its parent before destroy so the layout no longer refers to it.
        ViewParent parent = mWebView.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(mWebView);
        }

        mWebView.stopLoading();
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.destroy();
        // Cleared after destroy; onSaveInstanceState checks for null before using it.
        mWebView = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        // pop the fragment back stack first
        boolean isJustBackPageStateChange = getSupportFragmentManager().popBackStackImmediate();

        if (isJustBackPageStateChange) {
            return;
        }
        // finish activity if nothing was popped

        setResult(RESULT_LOGIN_CANCELED);
        finish();
    }

    protected void finishLoginProcess(String sessionDataUri) {

        Intent i = new Intent();
        // The whole redirect URL, query string included, goes back to the caller to parse.
        i.putExtra(EXTRA_SESSION_DATA_URI, sessionDataUri);

        setResult(RESULT_LOGIN_SUCCEED, i);
        finish();
    }

    // return to previous activity if "home" pressed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // No setResult here, so the caller receives the default RESULT_CANCELED (0), not
            // RESULT_LOGIN_CANCELED.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * WebChromeClient for OpenID issuer web page.
     * This class updates the loading progress bar.
     */
    private class OpenIDWebChromeCliient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Offset by 10 to match the 10 to 110 scale set in onCreate.
            mProgressBar.setProgress(progress + 10);
        }
    }

    /**
     * WebViewClient for loading OpenID issuer web page.
     * This class is for managing the web page loading.
     */
    private class OpenIDWebViewClient extends WebViewClient {

        /**
         * Redirect state shared between onPageStarted, shouldOverrideUrlLoading and onPageFinished
         * for the page currently loading.
         */
        boolean mIsRedirected = false;
        String mRedirectUri = null;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {

            DebugLog.v(TAG, "WebView Loading: URL -> " + url);
            mProgressBar.setProgress(10);
            mProgressBar.setVisibility(View.VISIBLE);

            // Prefix test: the redirect URI followed by any query, such as "?code=...", matches,
            // while a URL that only contains it later does not.
            if (url != null && url.indexOf(APIParams.OPENID_NIFTY_REDIRECT_URI) == 0) {
                // Redirection may be occur
                mIsRedirected = true;
                mRedirectUri = url;
            } else {
                mIsRedirected = false;
                mRedirectUri = null;
            }

            super.onPageStarted(view, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // save cookie
            CookieSyncManager.getInstance().sync();

            mProgressBar.setVisibility(View.INVISIBLE);

            // finish login if redirected to the callback uri
            if (mIsRedirected && mRedirectUri != null) {

                DebugLog.v(TAG, "Load Complete: URL -> "
                        + url);

                finishLoginProcess(mRedirectUri);

            }

            // Reset after every finished page so the next page starts with no redirect recorded.
            mIsRedirected = false;
            mRedirectUri = null;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only the progress bar is hidden; the redirect flags stay as they were.
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // save cookie
            CookieSyncManager.getInstance().sync();

            // check whether url is the redirect url
            if (url != null && url.indexOf(APIParams.OPENID_NIFTY_REDIRECT_URI) == 0) {

                // stop current loading web page
                view.stopLoading();

                // flag up redirection
                mIsRedirected = true;
                mRedirectUri = url;

                return super.shouldOverrideUrlLoading(view, url);
            }

            // request new url loading if valid openid issuer domain
            Uri uri = Uri.parse(url);
            String host = uri.getHost();

            // Exact host match: only these two hosts stay in the WebView; any other subdomain goes
            // to an external app.
            if (host != null && (host.equals("sso.provider.example") || host.equals("check.sso.provider.example"))) {

                return super.shouldOverrideUrlLoading(view, url);
            }

            // Invoke other application if IntentFilter matches; a URL that no app handles is dropped
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                DebugLog.e(TAG, "No application for URL -> " + url);
            }

            return true;
        }
    }
}
