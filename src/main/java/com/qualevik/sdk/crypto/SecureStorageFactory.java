package com.qualevik.sdk.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Gives the app's secure storage: files in the app's private files folder, encrypted with an AES
 * key that is made on first use and kept in the app's private preferences.
 */
public class SecureStorageFactory {
    private static final String PREFERENCES = "com.qualevik.sdk.crypto";
    private static final String KEY = "storage.key";

    /**
     * Synchronized so that two first calls in one process cannot each generate and store a
     * different key.
     */
    public static synchronized SecureStorage getStorageInstance(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String encoded = preferences.getString(KEY, null);
        SecretKey key;
        if (encoded != null) {
            key = new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
        } else {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("AES not available", e);
            }
            // commit writes synchronously, so the key is persisted before any file is encrypted
            // with it. Files written under a lost key can no longer be read.
            preferences.edit().putString(KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        }
        // Every call returns a new instance over the same folder and key.
        return new SecureStorage(context.getFilesDir(), key);
    }
}
