/*
 * Extends the backend query with its own sort key and limit, which are added to the JSON
 * conditions whenever getConditions builds them. It also adds a cancel flag: once set, the
 * callback given to findInBackground is no longer called.
 */
package com.calralix.nifmoconnect.ncmb;

import android.text.TextUtils;

import com.nifcloud.mbaas.core.FindCallback;
import com.nifcloud.mbaas.core.NCMBBase;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBQuery;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NCMBMyQuery<T extends NCMBBase> extends NCMBQuery<T> {
    private boolean mOrderByDescending = false;
    private String mOrderKey = null;
    /**
     * 0 means no limit is sent.
     */
    private int mLimit = 0;
    private boolean mCancelled = false;

    public NCMBMyQuery(String className) {
        super(className);
    }

    public NCMBMyQuery<T> orderByAscending(String key) {
        mOrderByDescending = false;
        mOrderKey = key;
        return this;
    }

    public NCMBMyQuery<T> orderByDescending(String key) {
        mOrderByDescending = true;
        mOrderKey = key;
        return this;
    }

    /**
     * Stores the limit here without calling super, so the value only reaches the request through
     * getConditions.
     */
    @Override
    public void setLimit(int limit) {
        mLimit = limit;
    }

    @Override
    public JSONObject getConditions() {
        JSONObject conditions = super.getConditions();

        try {
            if (!TextUtils.isEmpty(mOrderKey)) {
                // For descending order the key is prefixed with "-": "reportDate" becomes
                // "-reportDate".
                conditions.put("order", mOrderByDescending ? "-" + mOrderKey : mOrderKey);
            }
            // A zero or negative limit is left out. Values above 1000 are capped, and the field
            // itself is overwritten, so a limit of 1500 stays 1000 from then on.
            if (mLimit > 0) {
                if (mLimit > 1000) {
                    mLimit = 1000;
                }
                conditions.put("limit", mLimit);
            }
        } catch (JSONException e) {
            // A JSON error gives null conditions rather than a partly filled object.
            return null;
        }

        return conditions;
    }

    /**
     * Only sets the flag; the request that is already running is left alone.
     */
    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void findInBackground(final FindCallback<T> callback) {
        super.findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> objs, NCMBException e) {
                // If cancel was called, the result is dropped without notifying the caller,
                // including any error.
                if (mCancelled) {
                    return;
                }
                if (callback != null) {
                    callback.done(objs, e);
                }
            }
        });
    }
}
