/*
 * Keeps a single AES key and converts session bytes to encrypted blobs and back. The two methods
 * share nothing but the key and the layout constants, so any instance built with the same key can
 * decrypt a blob another produced. Each call creates its own Cipher, so concurrent calls share no
 * cipher state.
 */
package com.wellerix.migration.cma.gateway.server.session;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts session files with AES-GCM. Each output is a fresh 12-byte IV followed by the cipher
 * text and its 128-bit tag, so a changed file or a wrong key fails to decrypt.
 */
public class SessionEncryptor {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH_BYTES = 12;
    private static final int TAG_LENGTH_BITS = 128;

    private final SecretKey key;
    /**
     * One generator supplies every IV. A fresh random IV on each encrypt keeps any key and IV pair
     * from repeating, which GCM depends on.
     */
    private final SecureRandom random = new SecureRandom();

    public SessionEncryptor(final SecretKey key) {
        this.key = key;
    }

    public SecretKey getKey() {
        return key;
    }

    public byte[] encrypt(final byte[] plain) {
        final byte[] iv = new byte[IV_LENGTH_BYTES];
        random.nextBytes(iv);
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            final byte[] encrypted = cipher.doFinal(plain);
            // Example: 100 plain bytes come back from doFinal as 116 (the tag adds 16). The buffer
            // then holds 12 + 116 = 128 bytes, with the IV first.
            return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException("Failed to encrypt session data", e);
        }
    }

    public byte[] decrypt(final byte[] data) {
        // Only the IV length is checked here. Data of 12 to 27 bytes has no room for the 16-byte
        // tag, so it fails in doFinal instead and surfaces as IllegalStateException.
        if (data.length < IV_LENGTH_BYTES) {
            throw new IllegalArgumentException("Session data too short: " + data.length + " bytes");
        }
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV comes from the blob's own first 12 bytes, so it never has to be stored
            // anywhere else.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH_BYTES));
            // The remainder, cipher text plus tag, is authenticated before any plain bytes are
            // returned. A failed check throws AEADBadTagException, which is wrapped below.
            return cipher.doFinal(data, IV_LENGTH_BYTES, data.length - IV_LENGTH_BYTES);
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException("Failed to decrypt session data", e);
        }
    }
}
