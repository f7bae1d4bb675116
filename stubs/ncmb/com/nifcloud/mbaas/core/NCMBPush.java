package com.nifcloud.mbaas.core;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the mobile backend SDK's NCMBPush (com.nifcloud.mbaas.core), written for this
 * project: only trackAppOpened, which records an opened push in the on-device store's class
 * "pushOpened".
 */
public class NCMBPush {
    private static final String TAG = "NCMBPush";

    /** Extra holding the id of the push, copied from the push's data by the receiving service. */
    private static final String EXTRA_PUSH_ID = "com.nifcloud.mbaas.PushId";

    /**
     * When the intent names a push, saves a "pushOpened" record with its pushId and this device's
     * deviceToken. Otherwise does nothing. A failure is only logged.
     */
    public static void trackAppOpened(Intent intent) {
        String pushId = intent != null ? intent.getStringExtra(EXTRA_PUSH_ID) : null;
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        try {
            NCMBObject opened = new NCMBObject("pushOpened");
            opened.put("pushId", pushId);
            opened.put(NCMBInstallation.KEY_DEVICE_TOKEN, NCMBInstallation.getCurrentInstallation().getDeviceToken());
            opened.save();
        } catch (NCMBException e) {
            Log.e(TAG, "trackAppOpened: " + e.getMessage());
        }
    }
}
