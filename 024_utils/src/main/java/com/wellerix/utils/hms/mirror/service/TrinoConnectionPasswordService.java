package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.TrinoConnectionDto;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Service for managing password encryption/decryption for Trino connections.
 * <p>
 * This service is only active when hms-mirror.rocksdb.enabled is true.
 * </p>
 */
@Slf4j
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
public class TrinoConnectionPasswordService {

    /**
     * Any value starting with this marker counts as encrypted. Encrypting twice therefore leaves
     * it unchanged, and decryption strips exactly these four characters first.
     */
    private static final String ENCRYPTED_PREFIX = "ENC:";
    private final KeyStoreService keyStoreService;
    private final CryptoService cryptoService;
    /**
     * Filled on first use and never refreshed, so a key rotated in the keystore is not seen until
     * a new service instance is created.
     */
    private String cachedEncryptionKey;

    public TrinoConnectionPasswordService(KeyStoreService keyStoreService,
                                          CryptoService cryptoService) {
        this.keyStoreService = keyStoreService;
        this.cryptoService = cryptoService;
    }

    /**
     * Get or generate the encryption key for Trino connections.
     * Caches the key locally to reduce keystore access.
     */
    private String getOrGenerateEncryptionKey() throws Exception {
        if (cachedEncryptionKey != null) {
            return cachedEncryptionKey;
        }

        // All four secret fields of every Trino connection share this single keystore entry.
        cachedEncryptionKey = keyStoreService.getOrGenerateKey("trino_connections_key");
        log.debug("Retrieved Trino connection encryption key from keystore");
        return cachedEncryptionKey;
    }

    /**
     * Check if a password is already encrypted (has ENC: prefix).
     */
    private boolean isEncrypted(String password) {
        // A null value counts as not encrypted.
        return password != null && password.startsWith(ENCRYPTED_PREFIX);
    }

    /**
     * Encrypt a password if it's not already encrypted.
     *
     * @param password Plain text password
     * @return Encrypted password with ENC: prefix, or original if already encrypted or blank
     */
    private String encryptPassword(String password) throws Exception {
        // Don't encrypt null, blank, or already encrypted passwords
        if (StringUtils.isBlank(password)) {
            return password;
        }

        // Skipping prefixed values makes encryptPasswords safe to call again on an already stored
        // DTO.
        if (isEncrypted(password)) {
            log.debug("Password already encrypted, skipping");
            return password;
        }

        String encryptionKey = getOrGenerateEncryptionKey();

        // The prefix is added after encryption so decryptPassword can tell stored ciphertext from
        // plain text.
        String encrypted = cryptoService.encryptWithKey(password, encryptionKey);

        // Add prefix to identify encrypted passwords
        return ENCRYPTED_PREFIX + encrypted;
    }

    /**
     * Decrypt a password if it has the ENC: prefix.
     *
     * @param password Encrypted password with ENC: prefix
     * @return Plain text password
     */
    private String decryptPassword(String password) throws Exception {
        // Don't decrypt null, blank, or non-encrypted passwords
        if (StringUtils.isBlank(password)) {
            return password;
        }

        // Unprefixed values pass through unchanged, so a DTO mixing plain and encrypted fields
        // decrypts without error and without touching the keystore.
        if (!isEncrypted(password)) {
            log.debug("Password not encrypted, returning as-is");
            return password;
        }

        // Remove prefix and decrypt
        String encryptedData = password.substring(ENCRYPTED_PREFIX.length());
        // For "ENC:abc" only "abc" is handed to the crypto service, with the same key used to
        // encrypt.
        String encryptionKey = getOrGenerateEncryptionKey();

        return cryptoService.decryptWithKey(encryptedData, encryptionKey);
    }

    /**
     * Encrypt the password, access token, truststore password and keystore password in TrinoConnectionDto.
     *
     * @param trinoConnectionDto Trino connection with plain text secrets
     */
    public void encryptPasswords(TrinoConnectionDto trinoConnectionDto) {
        // Fields are processed in order and the DTO is changed in place, so if a later field
        // fails, the earlier ones are already encrypted when the exception reaches the caller.
        try {
            // Encrypt password if present
            if (!StringUtils.isBlank(trinoConnectionDto.getPassword())) {
                String encrypted = encryptPassword(trinoConnectionDto.getPassword());
                trinoConnectionDto.setPassword(encrypted);
                log.debug("Encrypted password for Trino connection: {}", trinoConnectionDto.getKey());
            }

            // Encrypt access token if present
            if (!StringUtils.isBlank(trinoConnectionDto.getAccessToken())) {
                String encrypted = encryptPassword(trinoConnectionDto.getAccessToken());
                trinoConnectionDto.setAccessToken(encrypted);
                log.debug("Encrypted access token for Trino connection: {}", trinoConnectionDto.getKey());
            }

            // Encrypt truststore password if present
            if (!StringUtils.isBlank(trinoConnectionDto.getTruststorePassword())) {
                String encrypted = encryptPassword(trinoConnectionDto.getTruststorePassword());
                trinoConnectionDto.setTruststorePassword(encrypted);
                log.debug("Encrypted truststore password for Trino connection: {}", trinoConnectionDto.getKey());
            }

            // Encrypt keystore password if present
            if (!StringUtils.isBlank(trinoConnectionDto.getKeystorePassword())) {
                String encrypted = encryptPassword(trinoConnectionDto.getKeystorePassword());
                trinoConnectionDto.setKeystorePassword(encrypted);
                log.debug("Encrypted keystore password for Trino connection: {}", trinoConnectionDto.getKey());
            }
        } catch (Exception e) {
            log.error("Failed to encrypt passwords for Trino connection: {}", trinoConnectionDto.getKey(), e);
            // Checked crypto and keystore failures are wrapped as unchecked, with the original
            // exception kept as the cause.
            throw new RuntimeException("Failed to encrypt Trino connection passwords", e);
        }
    }

    /**
     * Decrypt the password, access token, truststore password and keystore password in TrinoConnectionDto.
     *
     * @param trinoConnectionDto Trino connection with encrypted secrets
     */
    public void decryptPasswords(TrinoConnectionDto trinoConnectionDto) {
        // The DTO is changed in place field by field; a failure on a later field leaves the
        // earlier ones already decrypted in plain text.
        try {
            // Decrypt password if present
            if (!StringUtils.isBlank(trinoConnectionDto.getPassword())) {
                String decrypted = decryptPassword(trinoConnectionDto.getPassword());
                trinoConnectionDto.setPassword(decrypted);
                log.debug("Decrypted password for Trino connection: {}", trinoConnectionDto.getKey());
            }

            // Decrypt access token if present
            if (!StringUtils.isBlank(trinoConnectionDto.getAccessToken())) {
                String decrypted = decryptPassword(trinoConnectionDto.getAccessToken());
                trinoConnectionDto.setAccessToken(decrypted);
                log.debug("Decrypted access token for Trino connection: {}", trinoConnectionDto.getKey());
            }

            // Decrypt truststore password if present
            if (!StringUtils.isBlank(trinoConnectionDto.getTruststorePassword())) {
                String decrypted = decryptPassword(trinoConnectionDto.getTruststorePassword());
                trinoConnectionDto.setTruststorePassword(decrypted);
                log.debug("Decrypted truststore password for Trino connection: {}", trinoConnectionDto.getKey());
            }

            // Decrypt keystore password if present
            if (!StringUtils.isBlank(trinoConnectionDto.getKeystorePassword())) {
                String decrypted = decryptPassword(trinoConnectionDto.getKeystorePassword());
                trinoConnectionDto.setKeystorePassword(decrypted);
                log.debug("Decrypted keystore password for Trino connection: {}", trinoConnectionDto.getKey());
            }
        } catch (Exception e) {
            log.error("Failed to decrypt passwords for Trino connection: {}", trinoConnectionDto.getKey(), e);
            // The caller cannot tell which field failed except from the logged cause.
            throw new RuntimeException("Failed to decrypt Trino connection passwords", e);
        }
    }
}
