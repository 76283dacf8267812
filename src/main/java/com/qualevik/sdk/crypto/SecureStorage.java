package com.qualevik.sdk.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Files encrypted with AES-GCM under one key; each file holds a random 12 byte IV followed by the
 * cipher text, so a changed file fails to read instead of giving wrong data.
 */
public class SecureStorage {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private File folder;
    private SecretKey key;
    private SecureRandom random = new SecureRandom();

    /**
     * This is package private, so instances come from SecureStorageFactory with the app's key.
     */
    SecureStorage(File folder, SecretKey key) {
        this.folder = folder;
        this.key = key;
    }

    public boolean exists(String name) {
        return new File(folder, name).isFile();
    }

    /**
     * @return the decrypted content, or null when the file does not exist.
     * @throws IOException when the file cannot be read or does not decrypt under this key.
     */
    public byte[] read(String name) throws IOException {
        File file = new File(folder, name);
        if (!file.isFile()) {
            return null;
        }
        byte[] stored = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // A single read may return fewer bytes than asked, so reading repeats until the buffer
            // is full.
            while (read < stored.length) {
                int n = in.read(stored, read, stored.length - read);
                if (n < 0) {
                    throw new IOException("short read of " + name);
                }
                read += n;
            }
        }
        // A file shorter than the IV cannot be split. Anything at least 12 bytes long but without
        // a valid 16 byte tag fails in doFinal, and that failure surfaces as "cannot decrypt".
        if (stored.length < IV_LENGTH) {
            throw new IOException(name + " is not an encrypted file");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 12 bytes are the IV. The rest is cipher text followed by the 16 byte (128
            // bit) tag.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, stored, 0, IV_LENGTH));
            return cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot decrypt " + name, e);
        }
    }

    /**
     * Encrypts data into the named file, replacing what it held.
     */
    public void write(String name, byte[] data) throws IOException {
        byte[] iv = new byte[IV_LENGTH];
        // Each write uses a fresh random IV, because GCM must never reuse an IV under the same
        // key. Empty data still stores 12 + 16 = 28 bytes.
        random.nextBytes(iv);
        byte[] encrypted;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            encrypted = cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot encrypt " + name, e);
        }
        // Opening the stream truncates the old file. A write that fails part way leaves a file
        // that no longer decrypts.
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(iv);
            out.write(encrypted);
        }
    }
}
