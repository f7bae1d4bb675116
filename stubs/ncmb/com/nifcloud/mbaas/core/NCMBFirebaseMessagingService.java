package com.nifcloud.mbaas.core;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Stand-in for the mobile backend SDK's NCMBFirebaseMessagingService (com.nifcloud.mbaas.core),
 * written for this project: a FirebaseMessagingService that keeps the token Firebase gives on the
 * device's installation (NCMBInstallation.getCurrentInstallation().getDeviceToken() returns it).
 * onMessageReceived is Firebase's own, which does nothing; subclasses show the message.
 */
public class NCMBFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "NCMBFirebaseMessaging";

    /**
     * Keeps the new token on the current installation. It reaches the store with the app's next
     * installation save.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (NCMB.sContext == null) {
            // The service may start in a process where no activity has initialized NCMB yet.
            NCMB.sContext = getApplicationContext();
        }
        NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
        try {
            installation.put(NCMBInstallation.KEY_DEVICE_TOKEN, token);
        } catch (NCMBException e) {
            Log.e(TAG, "onNewToken: " + e.getMessage());
            return;
        }
        installation.keepCurrent();
    }
}
