/*
 * Generates AES keys and encrypts or decrypts with them. The string methods only add UTF-8 and
 * Base64 around the byte methods. Every encryption draws a fresh IV and writes it in front of the
 * ciphertext, so decryption needs just the same Base64 key. A wrong key or altered data fails the
 * GCM tag check and surfaces as EncryptionException.
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.exceptions.EncryptionException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.stereotype.Service;

/**
 * AES-256/GCM encryption of secrets with keys handled as Base64 text. Each output is Base64 (for
 * strings) or raw bytes of a 12-byte random IV followed by the ciphertext and tag.
 */
@Service
public class CryptoService {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * A new 12-byte IV is drawn for each encryption, because GCM must not reuse an IV under one
     * key.
     */
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends the 16-byte tag, so the output length is 12 + plaintext length + 16. A
     * 5-byte text gives 33 bytes, which is 44 Base64 characters.
     */
    private static final int TAG_BITS = 128;

    private final SecureRandom random = new SecureRandom();

    /**
     * A new random 256-bit key, Base64-encoded.
     */
    public String generateKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
            // 256 bits is 32 key bytes, which Base64-encode to 44 characters.
            generator.init(256, random);
            return Base64.getEncoder().encodeToString(generator.generateKey().getEncoded());
        } catch (GeneralSecurityException e) {
            throw new EncryptionException("Failed to generate key", e);
        }
    }

    public String encryptWithKey(String plainText, String base64Key) {
        return Base64.getEncoder().encodeToString(encryptBytesWithKey(plainText.getBytes(StandardCharsets.UTF_8), base64Key));
    }

    public String decryptWithKey(String encrypted, String base64Key) {
        return new String(decryptBytesWithKey(Base64.getDecoder().decode(encrypted), base64Key), StandardCharsets.UTF_8);
    }

    public byte[] encryptBytesWithKey(byte[] plain, String base64Key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(base64Key), new GCMParameterSpec(TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plain);
            // The buffer is sized exactly for the IV followed by the ciphertext and tag, which is
            // the layout decryptBytesWithKey reads back.
            return ByteBuffer.allocate(iv.length + cipherText.length).put(iv).put(cipherText).array();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new EncryptionException("Failed to encrypt", e);
        }
    }

    public byte[] decryptBytesWithKey(byte[] encrypted, String base64Key) {
        try {
            // Input must hold more than the IV, so exactly 12 bytes is rejected here. Input
            // shorter than IV plus tag fails later in doFinal.
            if (encrypted.length <= IV_LENGTH) {
                throw new EncryptionException("Encrypted data is too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read from the first 12 bytes of the input, and doFinal gets only the rest,
            // so no copying is needed.
            cipher.init(Cipher.DECRYPT_MODE, key(base64Key), new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_LENGTH));
            return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new EncryptionException("Failed to decrypt", e);
        }
    }

    private static SecretKeySpec key(String base64Key) {
        return new SecretKeySpec(Base64.getDecoder().decode(base64Key), ALGORITHM);
    }
}
