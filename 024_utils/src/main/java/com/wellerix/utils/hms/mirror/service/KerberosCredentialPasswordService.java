package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.KerberosCredential;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Service for encrypting and decrypting passwords in KerberosCredential objects.
 */
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
@Slf4j
public class KerberosCredentialPasswordService {

    /**
     * The "ENC:" marker separates stored ciphertext from plaintext. Encrypting a value that
     * already carries it, or decrypting one that lacks it, returns the value unchanged, so calling
     * either method twice is harmless.
     */
    private static final String ENCRYPTED_PREFIX = "ENC:";
    private final KeyStoreService keyStoreService;
    private final CryptoService cryptoService;

    // Cache the encryption key in memory to avoid repeated keystore access
    private String cachedEncryptionKey;

    public KerberosCredentialPasswordService(KeyStoreService keyStoreService, CryptoService cryptoService) {
        this.keyStoreService = keyStoreService;
        this.cryptoService = cryptoService;
    }

    /**
     * Gets or generates the encryption key from the keystore.
     * The key is cached in memory after first retrieval.
     */
    private String getOrGenerateEncryptionKey() throws Exception {
        // After the first lookup, this instance reuses the key instead of going back to the
        // keystore.
        if (cachedEncryptionKey != null) {
            return cachedEncryptionKey;
        }

        // Values stored under this alias can be decrypted only with the key kept under the same
        // alias. Renaming the alias would strand existing "ENC:" values.
        cachedEncryptionKey = keyStoreService.getOrGenerateKey("kerberos_credentials_key");
        log.debug("Retrieved Kerberos credential encryption key from keystore");
        return cachedEncryptionKey;
    }

    /**
     * Checks if a password is already encrypted.
     */
    private boolean isEncrypted(String password) {
        return password != null && password.startsWith(ENCRYPTED_PREFIX);
    }

    /**
     * Encrypts a password field.
     *
     * @param password The plaintext password
     * @return The encrypted password or the original value if already encrypted
     */
    private String encryptPassword(String password) throws Exception {
        // Null, empty and whitespace-only values are returned as given and never get the marker.
        if (StringUtils.isBlank(password)) {
            return password;
        }

        if (isEncrypted(password)) {
            log.debug("Password already encrypted, skipping");
            return password;
        }

        String encryptionKey = getOrGenerateEncryptionKey();
        String encrypted = cryptoService.encryptWithKey(password, encryptionKey);
        return ENCRYPTED_PREFIX + encrypted;
    }

    /**
     * Decrypts a password field.
     *
     * @param password The encrypted password
     * @return The plaintext password
     */
    private String decryptPassword(String password) throws Exception {
        if (StringUtils.isBlank(password)) {
            return password;
        }

        if (!isEncrypted(password)) {
            log.debug("Password not encrypted, returning as-is");
            return password;
        }

        // Drops the 4-character "ENC:" marker, so only the payload from encryptWithKey reaches
        // decryptWithKey.
        String encryptedData = password.substring(ENCRYPTED_PREFIX.length());
        String encryptionKey = getOrGenerateEncryptionKey();
        return cryptoService.decryptWithKey(encryptedData, encryptionKey);
    }

    /**
     * Encrypts all password fields in a KerberosCredential object.
     *
     * @param kerberosCredential The credential object to encrypt passwords in
     */
    public void encryptPasswords(KerberosCredential kerberosCredential) {
        try {
            // The field named encryptedPassword holds plaintext before this call and
            // "ENC:"-prefixed ciphertext after it. Any failure is rethrown unchecked, and the
            // field keeps its old value.
            if (!StringUtils.isBlank(kerberosCredential.getEncryptedPassword())) {
                String encrypted = encryptPassword(kerberosCredential.getEncryptedPassword());
                kerberosCredential.setEncryptedPassword(encrypted);
                log.debug("Encrypted password for Kerberos credential: {}", kerberosCredential.getKey());
            }
        } catch (Exception e) {
            log.error("Failed to encrypt passwords for Kerberos credential: {}", kerberosCredential.getKey(), e);
            throw new RuntimeException("Failed to encrypt Kerberos credential passwords", e);
        }
    }

    /**
     * Decrypts all password fields in a KerberosCredential object.
     * Note: This modifies the object in-place for temporary use. The caller should not save
     * this decrypted version back to the repository.
     *
     * @param kerberosCredential The credential object to decrypt passwords in
     */
    public void decryptPasswords(KerberosCredential kerberosCredential) {
        try {
            // After this call the object holds plaintext in encryptedPassword. Values without the
            // "ENC:" marker pass through unchanged.
            if (!StringUtils.isBlank(kerberosCredential.getEncryptedPassword())) {
                String decrypted = decryptPassword(kerberosCredential.getEncryptedPassword());
                kerberosCredential.setEncryptedPassword(decrypted);
                log.debug("Decrypted password for Kerberos credential: {}", kerberosCredential.getKey());
            }
        } catch (Exception e) {
            log.error("Failed to decrypt passwords for Kerberos credential: {}", kerberosCredential.getKey(), e);
            throw new RuntimeException("Failed to decrypt Kerberos credential passwords", e);
        }
    }
}
