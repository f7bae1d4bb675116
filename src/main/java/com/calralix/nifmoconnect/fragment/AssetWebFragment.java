/*
 * Loads one address into the WebView provided by the WebViewFragment parent once the view exists.
 * The address is given at creation through the arguments bundle. Nothing is loaded when no
 * arguments were set or the web view is null.
 */
package com.calralix.nifmoconnect.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class AssetWebFragment extends WebViewFragment {

    private static final String ARG_URL = "ARG_URL";
    private String mUri;

    public static AssetWebFragment newInstance(String uri) {
        Bundle args = new Bundle();
        // Kept in the arguments bundle so the address comes back when the fragment is recreated.
        args.putString(ARG_URL, uri);
        AssetWebFragment fragment = new AssetWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if ( arg != null ) {
            // This is null if the key is missing from the bundle.
            mUri = arg.getString(ARG_URL);
        } else {
            mUri = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState );
        WebView webView = getWebView();
        if ( webView != null ) {
            if ( mUri != null ) {
                // Runs on every view creation, so the page loads again whenever the view is
                // recreated.
                webView.loadUrl(mUri);
            }
        }
    }

}
