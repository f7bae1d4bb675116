/*
 * Carries a set of string parameters (API key, content ID, ID, owner ID, client key, application
 * key) and an int install value, all readable and writable from page script through
 * @JavascriptInterface getters and setters once the object is registered on a WebView. The
 * constructor sets all values, and each can be replaced one by one afterwards; nothing is
 * validated.
 */
package com.calralix.nifmoconnect.data;

import android.webkit.JavascriptInterface;

public class VPInfoParamEntity {
    /**
     * The fields have package access, so code in the same package can change them without the
     * setters.
     */
    String mApiKey;
    int mIsInstall;
    String mContentID;
    String mID;
    String mOwnerID;
    String mClientKey;
    String mApplicationKey;

    /**
     * Parameter order differs from field order: content ID comes before owner ID, owner ID comes
     * before ID, and the install value comes last, so callers must pass arguments by position with
     * care; for example swapping mID and mOwnerID compiles but stores each in the other's field.
     */
    public VPInfoParamEntity(String mApiKey, String mContentID, String mOwnerID, String mID, String mClientKey, String mApplicationKey, int mIsInstall) {
        this.mApiKey = mApiKey;
        this.mContentID = mContentID;
        this.mOwnerID = mOwnerID;
        this.mID = mID;
        this.mClientKey = mClientKey;
        this.mApplicationKey = mApplicationKey;
        this.mIsInstall = mIsInstall;
    }

    /**
     * @return mAPIKey
     */
    @JavascriptInterface
    public String getApiKey() {
        return mApiKey;
    }

    /**
     * @param mApiKey セットする mAPIKey
     */
    @JavascriptInterface
    public void setApiKey(String mApiKey) {
        this.mApiKey = mApiKey;
    }

    /**
     * @return mIsInstall
     */
    @JavascriptInterface
    public int getIsInstall() {
        // Returns the int given to the constructor or to setIsInstall; no range is enforced.
        return mIsInstall;
    }

    /**
     * @param mIsInstall セットする mIsInstall
     */
    @JavascriptInterface
    public void setIsInstall(int mIsInstall) {
        this.mIsInstall = mIsInstall;
    }

    /**
     * @return mID
     */
    @JavascriptInterface
    public String getID() {
        return mID;
    }

    /**
     * @param mID セットする mID
     */
    @JavascriptInterface
    public void setID(String mID) {
        this.mID = mID;
    }

    /**
     * @return mOwnerID
     */
    @JavascriptInterface
    public String getOwnerID() {
        return mOwnerID;
    }

    /**
     * @param mOwnerID セットする mOwnerID
     */
    @JavascriptInterface
    public void setOwnerID(String mOwnerID) {
        this.mOwnerID = mOwnerID;
    }


    /**
     * @return mContentID
     */
    @JavascriptInterface
    public String getContentID() {
        return mContentID;
    }

    /**
     * @param mContentID セットする mContentID
     */
    @JavascriptInterface
    public void setContentID(String mContentID) {
        this.mContentID = mContentID;
    }

    /**
     * @return mClientKey
     */
    @JavascriptInterface
    public String getClientKey() {
        return mClientKey;
    }

    /**
     * @param mClientKey セットする mClientKey
     */
    @JavascriptInterface
    public void setClientKey(String mClientKey) {
        this.mClientKey = mClientKey;
    }

    /**
     * @return mApplicationKey
     */
    @JavascriptInterface
    public String getApplicationKey() {
        return mApplicationKey;
    }

    /**
     * @param mApplicationKey セットする mApplicationKey
     */
    @JavascriptInterface
    public void setApplicationKey(String mApplicationKey) {
        this.mApplicationKey = mApplicationKey;
    }
}
