package com.calralix.nifmoconnect.fragment;

import java.util.EventListener;

// Callback for the retry button of the network error dialog
public interface NetworkErrorDialogListener extends EventListener {
    /**
     * Called from the retry button of NetworkErrorOpenIDDialogFragment.
     */
    public void onRetryClick();
}
