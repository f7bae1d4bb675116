/*
 * Encrypts and decrypts strings with AES using a key kept in preferences. getEncryptKey loads the
 * Base64 key stored under "pref_encryption_key". If that value is absent or empty, it generates a
 * 128-bit key and stores it, so later calls on the same preferences return the same key.
 * Ciphertext is carried as URL-safe Base64 without line breaks, and cryptographic failures are
 * rethrown as RuntimeException.
 */
package com.calralix.nifmoconnect.auth.utils;

import android.content.Context;
import android.util.Base64;

import com.calralix.nifmoconnect.auth.PreferenceData;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {

    private static final int ENCRYPT_KEY_LENGTH = 128;

    public static String encrypt(String msg, Key key){
        if(msg == null || key == null)
            return null;

        try{
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.ENCRYPT_MODE, key);
            // getBytes uses the platform default charset, and decrypt rebuilds the string with
            // that same default. A round trip therefore depends on both sides sharing that
            // default.
            byte[] encodedBytes = c.doFinal(msg.getBytes());
            // These Base64 flags must match the ones decrypt uses to decode.
            return Base64.encodeToString(encodedBytes, Base64.URL_SAFE | Base64.NO_WRAP);
        }catch(GeneralSecurityException gse){
            throw new RuntimeException(gse);
        }
    }

    public static String decrypt(String str, Key key){
        // Null input returns null.
        if(str == null)
            return null;
        try{
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.DECRYPT_MODE, key);
            // A wrong key or altered text makes doFinal throw, which surfaces as RuntimeException.
            byte[] decodedBytes = c.doFinal(Base64.decode(str, Base64.URL_SAFE | Base64.NO_WRAP));
            return new String(decodedBytes);
        }catch(GeneralSecurityException gse){
            throw new RuntimeException(gse);
        }
    }

    public static Key getEncryptKey(Context context){
        String keyStr = PreferenceData.getSharedInstance(context).getString("pref_encryption_key");
        Key k = null;
        // On first use, or when the stored value is empty, a new key is generated and persisted.
        // Later calls then decode that stored value.
        if(keyStr == null || keyStr.length() == 0){
            k = generateKey();
            String encoded = Base64.encodeToString(k.getEncoded(),Base64.URL_SAFE | Base64.NO_WRAP);
            PreferenceData.getSharedInstance(context).setString("pref_encryption_key", encoded);
        }else{
            byte[] encodedKey = Base64.decode(keyStr, Base64.URL_SAFE | Base64.NO_WRAP);

            // The stored bytes are wrapped as an AES key directly; their length is not checked
            // here.
            k = new SecretKeySpec(encodedKey, "AES");
        }
        return k;
    }

    private static Key generateKey(){
        try{
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            // 128ビット の鍵を生成する
            keyGen.init(ENCRYPT_KEY_LENGTH, random);
            return  keyGen.generateKey();
        }
        catch(Exception e){
            // Failure to obtain the AES generator or the SHA1PRNG source is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

}
