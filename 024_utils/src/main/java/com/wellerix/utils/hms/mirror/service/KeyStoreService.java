package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.exceptions.KeystoreException;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Base64;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Service for managing encryption keys in a standard Java KeyStore (PKCS12 format).
 * This replaces RocksDB-based encryption key storage with industry-standard keystore.
 *
 * Provides:
 * - Secure key storage with password protection
 * - File system permissions (400) for defense in depth
 * - Thread-safe CRUD operations on encryption keys
 * - Migration support from RocksDB to KeyStore
 */
@Slf4j
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
public class KeyStoreService {

    /**
     * PKCS12 holds secret-key entries as well as key pairs, so the AES keys below can be stored in
     * it directly.
     */
    private static final String KEYSTORE_TYPE = "PKCS12"; // Modern, secure, standard format
    private static final String KEY_ALGORITHM = "AES";

    // Common key aliases
    public static final String CONNECTIONS_KEY_ALIAS = "connections_key";
    public static final String KEYTABS_KEY_ALIAS = "keytabs_key";
    public static final String KERBEROS_CREDENTIALS_KEY_ALIAS = "kerberos_credentials_key";
    public static final String TRINO_CONNECTIONS_KEY_ALIAS = "trino_connections_key";
    public static final String HCFS_CONFIG_FILES_KEY_ALIAS = "hcfs_config_files_key";
    public static final String KERBEROS_PREFERENCES_KEY_ALIAS = "kerberos_preferences_key";
    public static final String CM_CONNECTIONS_KEY_ALIAS = "cm_connections_key";

    // Legacy RocksDB key location for migration
    private static final String CONNECTION_ENCRYPTION_KEY = "connections/encryption_key";
    /**
     * RocksDB keys in the preferences column family that migrateKeysFromRocksDb reads, each mapped
     * to the alias of the same position above.
     */
    private static final String KEYTAB_ENCRYPTION_KEY = "keytabs/encryption_key";
    private static final String KERBEROS_ENCRYPTION_KEY = "kerberos_credentials/encryption_key";
    private static final String TRINO_ENCRYPTION_KEY = "trino_connections/encryption_key";
    private static final String CONFIG_FILE_ENCRYPTION_KEY = "hcfsConfigFiles/encryption_key";
    private static final String KERBEROS_PREF_ENCRYPTION_KEY = "kerberos/encryption_key";

    private final RocksDB rocksDB;
    private final ColumnFamilyHandle preferencesColumnFamily;
    private final CryptoService cryptoService;
    /**
     * Guards keyStore and keystorePassword. Every method that reads or replaces either takes this
     * lock, except validatePassword and getKeystorePath.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private KeyStore keyStore;
    private char[] keystorePassword;
    private Path keystorePath;

    @Value("${hms-mirror.keystore.path:${hms-mirror.working-directory-base}/security/hms-mirror-keys.p12}")
    private String keystorePathConfig;

    /**
     * This default already falls back to the HMS_MIRROR_KEYSTORE_PASSWORD environment variable,
     * the same one initialize checks first.
     */
    @Value("${hms-mirror.keystore.password:${HMS_MIRROR_KEYSTORE_PASSWORD:}}")
    private String keystorePasswordConfig;

    @Value("${hms-mirror.keystore.migrate-from-rocksdb:true}")
    private boolean migrateFromRocksDb;

    public KeyStoreService(RocksDB rocksDB,
                           @Qualifier("preferencesColumnFamily") ColumnFamilyHandle preferencesColumnFamily,
                           CryptoService cryptoService) {
        this.rocksDB = rocksDB;
        this.preferencesColumnFamily = preferencesColumnFamily;
        this.cryptoService = cryptoService;
    }

    @PostConstruct
    public void initialize() {
        // The write lock is held for all of startup, so no caller sees a half-loaded keyStore or a
        // password that does not match the file.
        lock.writeLock().lock();
        try {
            // Get keystore path
            keystorePath = Paths.get(keystorePathConfig);

            // Get keystore password - check environment variable, system property, then config
            String password = System.getenv("HMS_MIRROR_KEYSTORE_PASSWORD");
            // Order is environment variable, then system property, then configured value. An empty
            // string counts as unset at every step.
            if (password == null || password.isEmpty()) {
                password = System.getProperty("hms-mirror.keystore.password");
            }
            if (password == null || password.isEmpty()) {
                password = keystorePasswordConfig;
            }

            if (password == null || password.isEmpty()) {
                log.warn("No keystore password configured. Please set HMS_MIRROR_KEYSTORE_PASSWORD environment variable " +
                        "or hms-mirror.keystore.password property. Using auto-generated password (less secure).");
                // The generated password is persisted and reused. A keystore created with it only
                // opens with it, so configuring a different password later needs changePassword
                // first.
                password = generateAndStorePassword();
            }
            keystorePassword = password.toCharArray();

            // Ensure keystore directory exists with proper permissions
            Path parentDir = keystorePath.getParent();
            if (parentDir != null && !Files.exists(parentDir)) {
                // New and existing parent directories are both set to 700 on every start.
                Files.createDirectories(parentDir);
                // Set directory permissions (700 - owner rwx only)
                setDirectoryPermissions(parentDir);
                log.info("Created keystore directory: {}", parentDir);
            } else if (parentDir != null) {
                // Ensure proper permissions on existing directory
                setDirectoryPermissions(parentDir);
            }

            // Load or create keystore
            if (Files.exists(keystorePath)) {
                loadKeyStore();
                log.info("Loaded existing keystore from: {}", keystorePath);
            } else {
                createKeyStore();
                log.info("Created new keystore at: {}", keystorePath);
            }

            // Migrate keys from RocksDB if configured
            if (migrateFromRocksDb) {
                // Runs after load or create, so aliases already in the keystore win over values
                // still in RocksDB.
                migrateKeysFromRocksDb();
            }
        } catch (java.nio.file.AccessDeniedException e) {
            log.error("ENCRYPTION ERROR [{}]: Cannot access keystore at {} - permission denied.  This is the Master Password Keystore.",
                    KeystoreException.ErrorCode.KEYSTORE_ACCESS_DENIED.getCode(), keystorePath, e);
            throw new KeystoreException(KeystoreException.ErrorCode.KEYSTORE_ACCESS_DENIED,
                    "KeyStoreService", "Path: " + keystorePath, e);
        } catch (java.security.UnrecoverableKeyException e) {
            log.error("ENCRYPTION ERROR [{}]: Invalid keystore password for {}.  This is the Master Password Keystore.",
                    KeystoreException.ErrorCode.KEYSTORE_WRONG_PASSWORD.getCode(), keystorePath, e);
            throw new KeystoreException(KeystoreException.ErrorCode.KEYSTORE_WRONG_PASSWORD,
                    "KeyStoreService", "The keystore password does not match", e);
        } catch (java.io.IOException e) {
            // Check whether the IOException reports a wrong keystore password
            if (e.getMessage() != null && e.getMessage().contains("keystore password was incorrect")) {
                log.error("ENCRYPTION ERROR [{}]: Invalid keystore password for {}.  This is the Master Password Keystore.",
                        KeystoreException.ErrorCode.KEYSTORE_WRONG_PASSWORD.getCode(), keystorePath, e);
                throw new KeystoreException(KeystoreException.ErrorCode.KEYSTORE_WRONG_PASSWORD,
                        "KeyStoreService", "The keystore password does not match", e);
            }
            log.error("ENCRYPTION ERROR [{}]: Failed to read/write keystore at {}.  This is the Master Password Keystore.",
                    KeystoreException.ErrorCode.KEYSTORE_CORRUPTED.getCode(), keystorePath, e);
            throw new KeystoreException(KeystoreException.ErrorCode.KEYSTORE_CORRUPTED,
                    "KeyStoreService", "Path: " + keystorePath, e);
        } catch (Exception e) {
            log.error("ENCRYPTION ERROR [{}]: Failed to initialize keystore service at path: {}.  This is the Master Password Keystore.",
                    KeystoreException.ErrorCode.KEYSTORE_INITIALIZATION_FAILED.getCode(), keystorePath, e);
            throw new KeystoreException(KeystoreException.ErrorCode.KEYSTORE_INITIALIZATION_FAILED,
                    "KeyStoreService", "Path: " + keystorePath, e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Generate and store a password for keystore in RocksDB preferences.
     * This is a fallback for when no password is configured.
     */
    private String generateAndStorePassword() throws Exception {
        String prefKey = "keystore/auto_password";
        // Returns the stored value from a previous start, so the keystore written then can still
        // be opened.
        byte[] existingPassword = rocksDB.get(preferencesColumnFamily, prefKey.getBytes());
        if (existingPassword != null) {
            // Base64 output is ASCII, so the platform default charset round-trips it unchanged.
            return new String(existingPassword);
        }

        // Generate new password
        byte[] randomBytes = new byte[32];
        new java.security.SecureRandom().nextBytes(randomBytes);
        // 32 random bytes encode to 44 Base64 characters, the last being one '=' of padding.
        String newPassword = Base64.getEncoder().encodeToString(randomBytes);

        rocksDB.put(preferencesColumnFamily, prefKey.getBytes(), newPassword.getBytes());
        log.warn("Auto-generated keystore password stored in RocksDB. " +
                "For production security, set HMS_MIRROR_KEYSTORE_PASSWORD environment variable " +
                "and remove auto_password from preferences.");

        return newPassword;
    }

    /**
     * Load keystore from disk.
     */
    private void loadKeyStore() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        try (InputStream is = Files.newInputStream(keystorePath)) {
            // Replaces keyStore entirely. A wrong password fails here before any entry is read.
            keyStore.load(is, keystorePassword);
        }
    }

    /**
     * Create a new keystore and save to disk.
     */
    private void createKeyStore() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        // Loading from a null stream gives an empty keystore with no entries.
        keyStore.load(null, keystorePassword);
        saveKeyStore();

        // Set restrictive permissions (owner read only)
        setRestrictivePermissions(keystorePath);
    }

    /**
     * Save keystore to disk.
     */
    private void saveKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // Check if file exists and make it writable
        if (Files.exists(keystorePath)) {
            // After every save the file is left at 400. On POSIX systems it must go back to 600
            // before it can be opened for writing.
            makeWritable(keystorePath);
        }

        // Truncates and rewrites the whole file, so every save persists all entries, not just the
        // changed one.
        try (OutputStream os = Files.newOutputStream(keystorePath)) {
            keyStore.store(os, keystorePassword);
        }

        // Set restrictive permissions
        setRestrictivePermissions(keystorePath);
    }

    /**
     * Make a file writable (chmod 600).
     */
    private void makeWritable(Path path) {
        try {
            java.util.Set<java.nio.file.attribute.PosixFilePermission> permissions = java.util.EnumSet.of(
                    java.nio.file.attribute.PosixFilePermission.OWNER_READ,
                    java.nio.file.attribute.PosixFilePermission.OWNER_WRITE
            );
            Files.setPosixFilePermissions(path, permissions);
        } catch (UnsupportedOperationException e) {
            log.debug("POSIX file permissions not supported on this system");
        } catch (IOException e) {
            log.warn("Failed to make file writable: {}", path, e);
        }
    }

    /**
     * Set restrictive permissions on the keystore file (chmod 400).
     */
    private void setRestrictivePermissions(Path path) {
        try {
            // Owner read-only (chmod 400)
            java.util.Set<java.nio.file.attribute.PosixFilePermission> permissions = java.util.EnumSet.of(
                    java.nio.file.attribute.PosixFilePermission.OWNER_READ
            );
            Files.setPosixFilePermissions(path, permissions);
        } catch (UnsupportedOperationException e) {
            log.debug("POSIX file permissions not supported on this system");
        } catch (IOException e) {
            log.warn("Failed to set restrictive permissions on: {}", path, e);
        }
    }

    /**
     * Set directory permissions (chmod 700).
     */
    private void setDirectoryPermissions(Path path) {
        try {
            // Owner rwx only (700)
            java.util.Set<java.nio.file.attribute.PosixFilePermission> permissions = java.util.EnumSet.of(
                    java.nio.file.attribute.PosixFilePermission.OWNER_READ,
                    java.nio.file.attribute.PosixFilePermission.OWNER_WRITE,
                    java.nio.file.attribute.PosixFilePermission.OWNER_EXECUTE
            );
            Files.setPosixFilePermissions(path, permissions);
        } catch (UnsupportedOperationException e) {
            log.debug("POSIX file permissions not supported on this system");
        } catch (IOException e) {
            log.warn("Failed to set directory permissions on: {}", path, e);
        }
    }

    /**
     * Migrate encryption keys from RocksDB to KeyStore.
     */
    private void migrateKeysFromRocksDb() {
        log.info("Checking for keys to migrate from RocksDB...");
        int migrated = 0;

        try {
            // Each call returns 1 if it moved a key and 0 otherwise, so migrated ends between 0
            // and 6.
            migrated += migrateKey(CONNECTION_ENCRYPTION_KEY, CONNECTIONS_KEY_ALIAS);
            migrated += migrateKey(KEYTAB_ENCRYPTION_KEY, KEYTABS_KEY_ALIAS);
            migrated += migrateKey(KERBEROS_ENCRYPTION_KEY, KERBEROS_CREDENTIALS_KEY_ALIAS);
            migrated += migrateKey(TRINO_ENCRYPTION_KEY, TRINO_CONNECTIONS_KEY_ALIAS);
            migrated += migrateKey(CONFIG_FILE_ENCRYPTION_KEY, HCFS_CONFIG_FILES_KEY_ALIAS);
            migrated += migrateKey(KERBEROS_PREF_ENCRYPTION_KEY, KERBEROS_PREFERENCES_KEY_ALIAS);

            // Each migrated key is saved before its RocksDB copy is removed. Nothing more is
            // written when none moved.
            if (migrated > 0) {
                saveKeyStore();
                log.info("Migrated {} encryption key(s) from RocksDB to keystore", migrated);
            } else {
                log.debug("No keys to migrate from RocksDB");
            }
        } catch (Exception e) {
            log.error("Failed to migrate keys from RocksDB", e);
            throw new RuntimeException("Key migration failed: " + e.getMessage(), e);
        }
    }

    /**
     * Migrate a single key from RocksDB to KeyStore.
     */
    private int migrateKey(String rocksDbKey, String keystoreAlias) throws Exception {
        // Check if already in keystore
        if (keyStore.containsAlias(keystoreAlias)) {
            // The RocksDB copy is left in place when the alias already exists.
            log.debug("Key {} already exists in keystore", keystoreAlias);
            return 0;
        }

        // Check if exists in RocksDB
        byte[] keyData = rocksDB.get(preferencesColumnFamily, rocksDbKey.getBytes());
        if (keyData == null) {
            log.debug("No key found in RocksDB for: {}", rocksDbKey);
            return 0;
        }

        // Read the base64 key
        String base64Key = new String(keyData);

        // Store in keystore
        storeKeyInternal(keystoreAlias, base64Key);
        saveKeyStore();

        // Remove from RocksDB (cleanup)
        rocksDB.delete(preferencesColumnFamily, rocksDbKey.getBytes());

        log.info("Migrated key from RocksDB ({}) to keystore ({})", rocksDbKey, keystoreAlias);
        return 1;
    }

    /**
     * Get an encryption key by alias, or generate and store a new one.
     *
     * @param alias The key alias (e.g., CONNECTIONS_KEY_ALIAS)
     * @return The base64-encoded encryption key
     */
    public String getOrGenerateKey(String alias) {
        // ReentrantReadWriteLock cannot upgrade a read lock, so it is released before the write
        // lock is taken.
        lock.readLock().lock();
        try {
            // Try to get existing key
            String existingKey = getKeyInternal(alias);
            if (existingKey != null) {
                return existingKey;
            }
        } finally {
            lock.readLock().unlock();
        }

        // Key doesn't exist, generate and store it
        lock.writeLock().lock();
        try {
            // Double-check after acquiring write lock
            String existingKey = getKeyInternal(alias);
            if (existingKey != null) {
                return existingKey;
            }

            // Generate new key
            String newKey = cryptoService.generateKey();
            // generateKey must return Base64, because storeKeyInternal decodes it.
            storeKeyInternal(alias, newKey);
            // The new key is persisted before it is returned, so a restart yields the same key.
            saveKeyStore();

            log.info("Generated and stored new encryption key with alias: {}", alias);
            return newKey;
        } catch (Exception e) {
            log.error("ENCRYPTION ERROR [{}]: Failed to generate encryption key for alias: {}",
                    KeystoreException.ErrorCode.KEY_GENERATION_FAILED.getCode(), alias, e);
            throw new KeystoreException(KeystoreException.ErrorCode.KEY_GENERATION_FAILED,
                    alias, "Could not generate new encryption key", e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Get an encryption key by alias.
     *
     * @param alias The key alias
     * @return Base64-encoded encryption key, or null if not found
     */
    public String getKey(String alias) {
        lock.readLock().lock();
        try {
            return getKeyInternal(alias);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Store an encryption key with the given alias.
     *
     * @param alias The key alias
     * @param base64Key Base64-encoded AES key
     */
    public void storeKey(String alias, String base64Key) {
        lock.writeLock().lock();
        try {
            storeKeyInternal(alias, base64Key);
            saveKeyStore();
            log.debug("Stored encryption key with alias: {}", alias);
        } catch (Exception e) {
            log.error("ENCRYPTION ERROR [{}]: Failed to store encryption key for alias: {}",
                    KeystoreException.ErrorCode.ENCRYPTION_FAILED.getCode(), alias, e);
            throw new KeystoreException(KeystoreException.ErrorCode.ENCRYPTION_FAILED,
                    alias, "Could not store encryption key", e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Delete an encryption key.
     *
     * @param alias The key alias
     * @return true if key was deleted, false if it didn't exist
     */
    public boolean deleteKey(String alias) {
        lock.writeLock().lock();
        try {
            // A missing alias returns false without rewriting the file.
            if (!keyStore.containsAlias(alias)) {
                return false;
            }

            keyStore.deleteEntry(alias);
            saveKeyStore();
            log.info("Deleted encryption key with alias: {}", alias);
            return true;
        } catch (Exception e) {
            log.error("ENCRYPTION ERROR: Failed to delete encryption key for alias: {}", alias, e);
            throw new KeystoreException(
                KeystoreException.ErrorCode.KEY_NOT_FOUND,
                alias,
                "Could not delete encryption key",
                e
            );
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Check if a key exists with the given alias.
     *
     * @param alias The key alias
     * @return true if key exists
     */
    public boolean keyExists(String alias) {
        lock.readLock().lock();
        try {
            // A KeyStoreException is reported as "not present" rather than thrown.
            return keyStore.containsAlias(alias);
        } catch (KeyStoreException e) {
            log.error("Failed to check key existence: {}", alias, e);
            return false;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Get the keystore file path.
     */
    public Path getKeystorePath() {
        return keystorePath;
    }

    /**
     * Internal method to retrieve a key (assumes lock is held).
     */
    private String getKeyInternal(String alias) {
        try {
            if (!keyStore.containsAlias(alias)) {
                return null;
            }

            // Entries are protected with the keystore password itself, the same protection
            // storeKeyInternal and changePassword apply.
            KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(
                    alias,
                    new KeyStore.PasswordProtection(keystorePassword)
            );

            if (entry == null) {
                return null;
            }

            SecretKey secretKey = entry.getSecretKey();
            // Re-encodes the raw key bytes, so this returns the same Base64 string
            // storeKeyInternal was given, up to padding normalisation.
            return Base64.getEncoder().encodeToString(secretKey.getEncoded());
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            log.error("Failed to retrieve key: {}", alias, e);
            // Retrieval errors come back as null, the same as an absent alias. getOrGenerateKey
            // treats both as "generate a new key".
            return null;
        }
    }

    /**
     * Internal method to store a key (assumes lock is held).
     */
    private void storeKeyInternal(String alias, String base64Key) throws KeyStoreException {
        // Invalid Base64 throws IllegalArgumentException. The key length is not checked here.
        byte[] keyBytes = Base64.getDecoder().decode(base64Key);
        SecretKey secretKey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);

        KeyStore.SecretKeyEntry entry = new KeyStore.SecretKeyEntry(secretKey);
        KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(keystorePassword);

        // An existing entry under the same alias is silently replaced.
        keyStore.setEntry(alias, entry, protection);
    }

    /**
     * Rotate a key by generating a new one and updating the alias.
     *
     * @param alias The key alias
     * @return The old key (before rotation)
     */
    public String rotateKey(String alias) {
        lock.writeLock().lock();
        try {
            // Get old key
            String oldKey = getKeyInternal(alias);

            // Generate new key and store it
            String newKey = cryptoService.generateKey();
            storeKeyInternal(alias, newKey);
            saveKeyStore();

            log.info("Rotated encryption key with alias: {}", alias);
            return oldKey;
        } catch (Exception e) {
            log.error("Failed to rotate key: {}", alias, e);
            throw new RuntimeException("Failed to rotate encryption key: " + e.getMessage(), e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Change the keystore password.
     * This method re-encrypts the keystore with a new password.
     *
     * @param oldPassword The current password
     * @param newPassword The new password to set
     * @throws KeystoreException if password change fails
     */
    public void changePassword(String oldPassword, String newPassword) {
        // Arguments are checked before the lock is taken, so invalid requests never block other
        // callers.
        if (oldPassword == null || oldPassword.isEmpty()) {
            throw new KeystoreException(KeystoreException.ErrorCode.KEYSTORE_WRONG_PASSWORD,
                    "KeyStoreService", "Old password is required");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            throw new KeystoreException(KeystoreException.ErrorCode.ENCRYPTION_FAILED,
                    "KeyStoreService", "New password is required");
        }
        if (oldPassword.equals(newPassword)) {
            throw new KeystoreException(KeystoreException.ErrorCode.ENCRYPTION_FAILED,
                    "KeyStoreService", "New password must be different from the current password");
        }

        lock.writeLock().lock();
        try {
            // Step 1: Verify old password by loading keystore
            KeyStore oldKeyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            try (InputStream is = Files.newInputStream(keystorePath)) {
                // The old password is checked against the file on disk, not against the in-memory
                // keystorePassword.
                oldKeyStore.load(is, oldPassword.toCharArray());
            } catch (java.io.IOException e) {
                if (e.getMessage() != null && e.getMessage().contains("keystore password was incorrect")) {
                    log.error("ENCRYPTION ERROR [{}]: Invalid current password for keystore",
                            KeystoreException.ErrorCode.KEYSTORE_WRONG_PASSWORD.getCode());
                    throw new KeystoreException(KeystoreException.ErrorCode.KEYSTORE_WRONG_PASSWORD,
                            "KeyStoreService", "The current password is incorrect", e);
                }
                throw e;
            }

            // Step 2: Create backup of existing keystore with timestamp
            String timestamp = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
            String backupFileName = keystorePath.getFileName().toString();
            int dotIndex = backupFileName.lastIndexOf('.');
            // dotIndex > 0 makes a name that only starts with a dot, such as ".keys", get the
            // timestamp appended at the end.
            if (dotIndex > 0) {
                backupFileName = backupFileName.substring(0, dotIndex) + "_" + timestamp + backupFileName.substring(dotIndex);
            } else {
                backupFileName = backupFileName + "_" + timestamp;
            }
            Path backupPath = keystorePath.getParent().resolve(backupFileName);
            // The copy is made before the file is rewritten. Without REPLACE_EXISTING, a second
            // change within the same second fails here with FileAlreadyExistsException, reported
            // as a read/write failure.
            Files.copy(keystorePath, backupPath);
            setRestrictivePermissions(backupPath);
            log.info("Created keystore backup at: {}", backupPath);

            // Step 3: Create new keystore and copy all entries
            KeyStore newKeyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            newKeyStore.load(null, newPassword.toCharArray());

            // Copy all entries from old to new
            java.util.Enumeration<String> aliases = oldKeyStore.aliases();
            int transferredKeys = 0;
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                // Only key entries are carried over. Certificate-only entries are not copied.
                if (oldKeyStore.isKeyEntry(alias)) {
                    KeyStore.Entry entry = oldKeyStore.getEntry(alias,
                            new KeyStore.PasswordProtection(oldPassword.toCharArray()));
                    // Each entry is re-protected with the new password, because getKeyInternal
                    // opens entries with the store password.
                    newKeyStore.setEntry(alias, entry,
                            new KeyStore.PasswordProtection(newPassword.toCharArray()));
                    transferredKeys++;
                    log.debug("Transferred key with alias: {}", alias);
                }
            }

            // Step 4: Save new keystore over the existing file
            // Make target file writable if it exists
            if (Files.exists(keystorePath)) {
                makeWritable(keystorePath);
            }

            try (OutputStream os = Files.newOutputStream(keystorePath)) {
                newKeyStore.store(os, newPassword.toCharArray());
            }

            // Step 5: Set restrictive permissions and update state
            setRestrictivePermissions(keystorePath);
            // In-memory state is swapped only after the new file is written. Any earlier failure
            // leaves the service on the old store and password.
            this.keyStore = newKeyStore;
            this.keystorePassword = newPassword.toCharArray();

            log.info("Successfully changed keystore password. Transferred {} keys. Backup at: {}",
                    transferredKeys, backupPath);

        } catch (KeystoreException e) {
            // Passed through unchanged so a wrong old password from step 1 is not rewrapped by the
            // broader clauses below.
            throw e; // Re-throw KeystoreException as-is
        } catch (java.security.UnrecoverableEntryException e) {
            log.error("ENCRYPTION ERROR [{}]: Invalid password when accessing keys",
                    KeystoreException.ErrorCode.KEYSTORE_WRONG_PASSWORD.getCode(), e);
            throw new KeystoreException(KeystoreException.ErrorCode.KEYSTORE_WRONG_PASSWORD,
                    "KeyStoreService", "The current password is incorrect", e);
        } catch (java.io.IOException e) {
            log.error("ENCRYPTION ERROR [{}]: Failed to read/write keystore file",
                    KeystoreException.ErrorCode.KEYSTORE_CORRUPTED.getCode(), e);
            throw new KeystoreException(KeystoreException.ErrorCode.KEYSTORE_CORRUPTED,
                    "KeyStoreService", "Failed to read or write keystore file: " + e.getMessage(), e);
        } catch (Exception e) {
            log.error("ENCRYPTION ERROR [{}]: Failed to change keystore password",
                    KeystoreException.ErrorCode.ENCRYPTION_FAILED.getCode(), e);
            throw new KeystoreException(KeystoreException.ErrorCode.ENCRYPTION_FAILED,
                    "KeyStoreService", "Failed to change keystore password: " + e.getMessage(), e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Check whether the given password matches the current keystore password.
     *
     * @param password The password to validate
     * @return true if password is correct
     */
    public boolean validatePassword(String password) {
        if (password == null) {
            return false;
        }

        char[] inputPassword = password.toCharArray();
        // Compares against the in-memory password only; the keystore file is not read.
        return java.util.Arrays.equals(inputPassword, keystorePassword);
    }
}
