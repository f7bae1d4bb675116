package com.nifcloud.mbaas.core;

/**
 * Stand-in for the mobile backend SDK's NCMBException (com.nifcloud.mbaas.core), written for this
 * project: a checked exception carrying the backend's error code (e.g. "E404001", "E409001") and
 * a message.
 */
public class NCMBException extends Exception {
    private final String mCode;

    public NCMBException(String code, String message) {
        super(message);
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
