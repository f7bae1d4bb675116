package com.calralix.nifmoconnect;

/**
 * Build settings the app reads. The mBaaS keys are AES-encrypted byte arrays in a real build;
 * their values are not part of this repository, so the arrays are empty and decrypt to "".
 */
public final class BuildConfig {
    public static final byte[] ncmb_application_key = new byte[0];
    public static final byte[] ncmb_client_key = new byte[0];
    public static final byte[] ncmb_sender_id = new byte[0];
}
