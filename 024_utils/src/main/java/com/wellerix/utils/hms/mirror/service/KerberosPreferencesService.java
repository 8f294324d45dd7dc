package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.preferences.KerberosPreferences;
import com.wellerix.utils.hms.mirror.exceptions.EncryptionException;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Service for managing Kerberos preferences in RocksDB.
 * Handles secure storage and retrieval of keytab files and passwords.
 * Uses AES-256-GCM encryption with keys obtained from the KeyStore.
 */
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
@Slf4j
public class KerberosPreferencesService {

    /**
     * These three fixed keys mean only one set of preferences exists. Each save overwrites the
     * entries it writes.
     */
    private static final String KEYTAB_KEY = "kerberos/keytab";
    private static final String PASSWORD_KEY = "kerberos/password";
    private static final String PREFERENCES_KEY = "kerberos/preferences";

    private final RocksDB rocksDB;
    private final ColumnFamilyHandle preferencesColumnFamily;
    private final ObjectMapper objectMapper;
    private final CryptoService cryptoService;
    private final KeyStoreService keyStoreService;

    // Cache the encryption key in memory to avoid repeated keystore access
    private String cachedEncryptionKey;

    public KerberosPreferencesService(RocksDB rocksDB,
                                      @Qualifier("preferencesColumnFamily") ColumnFamilyHandle preferencesColumnFamily,
                                      @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper,
                                      CryptoService cryptoService,
                                      KeyStoreService keyStoreService) {
        this.rocksDB = rocksDB;
        this.preferencesColumnFamily = preferencesColumnFamily;
        this.objectMapper = objectMapper;
        this.cryptoService = cryptoService;
        this.keyStoreService = keyStoreService;
    }

    /**
     * Gets or generates the encryption key from the keystore.
     * The key is cached in memory after first retrieval.
     */
    private String getOrGenerateEncryptionKey() throws Exception {
        if (cachedEncryptionKey != null) {
            return cachedEncryptionKey;
        }

        // This alias differs from the one used for Kerberos credentials, so preferences and
        // credentials are encrypted under separate keys.
        cachedEncryptionKey = keyStoreService.getOrGenerateKey("kerberos_preferences_key");
        log.debug("Retrieved Kerberos preferences encryption key from keystore");
        return cachedEncryptionKey;
    }

    /**
     * Saves Kerberos preferences to RocksDB, encrypting sensitive data.
     *
     * @param preferences The preferences to save
     * @return The saved preferences
     * @throws RepositoryException if storage fails
     */
    public KerberosPreferences savePreferences(KerberosPreferences preferences) throws RepositoryException {
        try {
            // The key is fetched before any write, so a keystore failure aborts the save before
            // anything is stored.
            String encryptionKey = getOrGenerateEncryptionKey();

            // Encrypt and store keytab if provided
            if (preferences.getKeytabBase64() != null && !preferences.getKeytabBase64().isEmpty()) {
                String encryptedKeytab = cryptoService.encryptWithKey(preferences.getKeytabBase64(), encryptionKey);
                rocksDB.put(preferencesColumnFamily, KEYTAB_KEY.getBytes(), encryptedKeytab.getBytes());
                preferences.setHasKeytab(true);
                log.debug("Stored encrypted keytab for principal: {}", preferences.getPrincipal());
            }

            // Encrypt and store password if provided
            if (preferences.getPassword() != null && !preferences.getPassword().isEmpty()) {
                String encryptedPassword = cryptoService.encryptWithKey(preferences.getPassword(), encryptionKey);
                rocksDB.put(preferencesColumnFamily, PASSWORD_KEY.getBytes(), encryptedPassword.getBytes());
                preferences.setHasPassword(true);
                log.debug("Stored encrypted password for principal: {}", preferences.getPrincipal());
            }

            // Save preferences without sensitive data
            String keytabBackup = preferences.getKeytabBase64();
            String passwordBackup = preferences.getPassword();
            preferences.setKeytabBase64(null);
            preferences.setPassword(null);

            try {
                String json = objectMapper.writeValueAsString(preferences);
                rocksDB.put(preferencesColumnFamily, PREFERENCES_KEY.getBytes(), json.getBytes());
            } finally {
                // Restore sensitive data for return value
                preferences.setKeytabBase64(keytabBackup);
                preferences.setPassword(passwordBackup);
            }

            log.info("Saved Kerberos preferences for principal: {} with AES-256-GCM encrypted credentials",
                    preferences.getPrincipal());

            return preferences;
        } catch (Exception e) {
            log.error("Failed to save Kerberos preferences", e);
            throw new RepositoryException("Failed to save Kerberos preferences", e);
        }
    }

    /**
     * Retrieves Kerberos preferences from RocksDB (without sensitive data).
     *
     * @return The preferences, or empty if not found
     * @throws RepositoryException if retrieval fails
     */
    public Optional<KerberosPreferences> getPreferences() throws RepositoryException {
        try {
            byte[] data = rocksDB.get(preferencesColumnFamily, PREFERENCES_KEY.getBytes());
            // Without the JSON entry this returns empty, even if keytab or password entries are
            // still stored.
            if (data == null) {
                return Optional.empty();
            }

            KerberosPreferences preferences = objectMapper.readValue(data, KerberosPreferences.class);

            // Check if keytab and password are stored
            byte[] keytabData = rocksDB.get(preferencesColumnFamily, KEYTAB_KEY.getBytes());
            // The hasKeytab and hasPassword flags come from whether the separate encrypted entries
            // exist, overriding whatever was serialized in the JSON.
            preferences.setHasKeytab(keytabData != null && keytabData.length > 0);

            byte[] passwordData = rocksDB.get(preferencesColumnFamily, PASSWORD_KEY.getBytes());
            preferences.setHasPassword(passwordData != null && passwordData.length > 0);

            return Optional.of(preferences);
        } catch (Exception e) {
            log.error("Failed to retrieve Kerberos preferences", e);
            throw new RepositoryException("Failed to retrieve Kerberos preferences", e);
        }
    }

    /**
     * Retrieves and decrypts the stored keytab.
     *
     * @return The keytab in Base64 format, or empty if not found
     * @throws RepositoryException if retrieval fails
     * @throws EncryptionException if decryption fails
     */
    public Optional<String> getKeytab() throws RepositoryException, EncryptionException {
        try {
            byte[] data = rocksDB.get(preferencesColumnFamily, KEYTAB_KEY.getBytes());
            if (data == null) {
                return Optional.empty();
            }

            String encryptionKey = getOrGenerateEncryptionKey();
            // The bytes are decoded with the platform default charset, matching the getBytes()
            // call used when the value was stored.
            String encryptedKeytab = new String(data);
            String decryptedKeytab = cryptoService.decryptWithKey(encryptedKeytab, encryptionKey);

            return Optional.of(decryptedKeytab);
        }
        catch (RocksDBException e) {
            log.error("Failed to retrieve keytab", e);
            throw new RepositoryException("Failed to retrieve keytab", e);
        }
        catch (RuntimeException e) {
            log.error("Failed to decrypt keytab", e);
            throw new EncryptionException("Failed to decrypt keytab", e);
        }
        catch (Exception e) {
            log.error("Failed to decrypt keytab", e);
            throw new EncryptionException("Failed to decrypt keytab", new RuntimeException(e));
        }
    }

    /**
     * Retrieves and decrypts the stored password.
     *
     * @return The password, or empty if not found
     * @throws RepositoryException if retrieval fails
     * @throws EncryptionException if decryption fails
     */
    public Optional<String> getPassword() throws RepositoryException, EncryptionException {
        try {
            byte[] data = rocksDB.get(preferencesColumnFamily, PASSWORD_KEY.getBytes());
            if (data == null) {
                return Optional.empty();
            }

            String encryptionKey = getOrGenerateEncryptionKey();
            String encryptedPassword = new String(data);
            String decryptedPassword = cryptoService.decryptWithKey(encryptedPassword, encryptionKey);

            return Optional.of(decryptedPassword);
        } catch (RocksDBException e) {
            log.error("Failed to retrieve password", e);
            throw new RepositoryException("Failed to retrieve password", e);
        }
        catch (RuntimeException e) {
            log.error("Failed to decrypt password", e);
            throw new EncryptionException("Failed to decrypt password", e);
        }
        catch (Exception e) {
            log.error("Failed to decrypt password", e);
            throw new EncryptionException("Failed to decrypt password", new RuntimeException(e));
        }
    }

    /**
     * Deletes all Kerberos preferences from RocksDB.
     *
     * @throws RepositoryException if deletion fails
     */
    public void deletePreferences() throws RepositoryException {
        try {
            // All three entries are removed. Deleting a key that RocksDB does not hold is not an
            // error, so this also succeeds when nothing was saved.
            rocksDB.delete(preferencesColumnFamily, PREFERENCES_KEY.getBytes());
            rocksDB.delete(preferencesColumnFamily, KEYTAB_KEY.getBytes());
            rocksDB.delete(preferencesColumnFamily, PASSWORD_KEY.getBytes());
            log.info("Deleted Kerberos preferences");
        } catch (RocksDBException e) {
            log.error("Failed to delete Kerberos preferences", e);
            throw new RepositoryException("Failed to delete Kerberos preferences", e);
        }
    }

    /**
     * Checks if Kerberos preferences are configured.
     *
     * @return true if preferences exist
     */
    public boolean isConfigured() {
        // A storage error is logged and reported as not configured instead of propagated. Only the
        // JSON entry decides the result; stored keytab or password entries alone do not count.
        try {
            return getPreferences().isPresent();
        } catch (RepositoryException e) {
            log.error("Failed to check if Kerberos is configured", e);
            return false;
        }
    }
}
