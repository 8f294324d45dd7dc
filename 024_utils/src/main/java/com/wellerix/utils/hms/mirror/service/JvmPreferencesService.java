package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.preferences.JvmPreferences;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.EnumSet;
import java.util.Properties;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Service for managing JVM preferences stored in RocksDB.
 * This service is only available when RocksDB is enabled via configuration.
 *
 * Uses a hybrid approach:
 * - RocksDB stores preferences for UI access
 * - web.properties file stores preferences for persistence across restarts
 */
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
@Slf4j
public class JvmPreferencesService {

    /**
     * The same key bytes are used by put, get and delete, so changing this string orphans any
     * entry already stored under the old key.
     */
    private static final String PREFERENCES_KEY = "jvm/preferences";
    /**
     * Resolved against user.home, so each OS user has a separate settings directory and
     * web.properties.
     */
    private static final String SETTINGS_DIR = ".hms-mirror/settings";
    private static final String WEB_PROPERTIES_FILE = "web.properties";

    private final RocksDB rocksDB;
    private final ColumnFamilyHandle preferencesColumnFamily;
    private final ObjectMapper objectMapper;

    public JvmPreferencesService(
            RocksDB rocksDB,
            @Qualifier("preferencesColumnFamily") ColumnFamilyHandle preferencesColumnFamily,
            @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        this.rocksDB = rocksDB;
        this.preferencesColumnFamily = preferencesColumnFamily;
        this.objectMapper = objectMapper;
    }

    /**
     * Gets the settings directory path.
     * @return Path to ~/.hms-mirror/settings
     */
    private Path getSettingsDir() {
        String homeDir = System.getProperty("user.home");
        return Paths.get(homeDir, SETTINGS_DIR);
    }

    /**
     * Gets the web.properties file path.
     * @return Path to ~/.hms-mirror/settings/web.properties
     */
    private Path getWebPropertiesPath() {
        return getSettingsDir().resolve(WEB_PROPERTIES_FILE);
    }

    /**
     * Saves JVM preferences to both RocksDB (for UI) and web.properties (for persistence).
     * @param preferences The preferences to save
     * @return The saved preferences
     * @throws RepositoryException if saving fails
     */
    public JvmPreferences savePreferences(JvmPreferences preferences) throws RepositoryException {
        // RocksDB is written before the file. If the file write fails, the new value stays in
        // RocksDB and the caller still gets a RepositoryException.
        try {
            // Save to RocksDB for UI access
            String json = objectMapper.writeValueAsString(preferences);
            rocksDB.put(preferencesColumnFamily, PREFERENCES_KEY.getBytes(), json.getBytes());
            log.info("Saved JVM preferences to RocksDB");

            // Write to web.properties for persistence across restarts
            writeWebProperties(preferences);
            log.info("Saved JVM preferences to web.properties file");

            return preferences;
        } catch (Exception e) {
            log.error("Failed to save JVM preferences", e);
            throw new RepositoryException("Failed to save JVM preferences", e);
        }
    }

    /**
     * Retrieves saved JVM preferences. First tries RocksDB, then falls back to web.properties.
     * Returns default preferences if none are saved.
     * @return The JVM preferences
     * @throws RepositoryException if retrieval fails
     */
    public JvmPreferences getPreferences() throws RepositoryException {
        try {
            // First try RocksDB
            byte[] data = rocksDB.get(preferencesColumnFamily, PREFERENCES_KEY.getBytes());
            // A null result means the key is absent. Only then is web.properties consulted.
            if (data != null) {
                return objectMapper.readValue(data, JvmPreferences.class);
            }

            // Fall back to web.properties file if it exists
            Path propsPath = getWebPropertiesPath();
            if (Files.exists(propsPath)) {
                // This returns null when the file cannot be read. In that case the method falls
                // through to defaults instead of throwing.
                JvmPreferences fromFile = loadFromWebProperties();
                if (fromFile != null) {
                    // Also sync back to RocksDB
                    String json = objectMapper.writeValueAsString(fromFile);
                    // Copying the file's values into RocksDB means later calls return from the
                    // branch above. The file is not read again until deletePreferences removes the
                    // key.
                    rocksDB.put(preferencesColumnFamily, PREFERENCES_KEY.getBytes(), json.getBytes());
                    return fromFile;
                }
            }

            // Return defaults if nothing found
            return new JvmPreferences();
        } catch (Exception e) {
            log.error("Failed to retrieve JVM preferences", e);
            throw new RepositoryException("Failed to retrieve JVM preferences", e);
        }
    }

    /**
     * Deletes JVM preferences from RocksDB.
     * @throws RepositoryException if deletion fails
     */
    public void deletePreferences() throws RepositoryException {
        try {
            // Only the RocksDB entry is removed and web.properties is left as is. The next
            // getPreferences call reloads from the file and stores the result in RocksDB again.
            rocksDB.delete(preferencesColumnFamily, PREFERENCES_KEY.getBytes());
            log.info("Deleted JVM preferences from RocksDB");
        } catch (RocksDBException e) {
            log.error("Failed to delete JVM preferences", e);
            throw new RepositoryException("Failed to delete JVM preferences", e);
        }
    }

    /**
     * Resets JVM preferences to default values.
     * @return The default preferences
     * @throws RepositoryException if reset fails
     */
    public JvmPreferences resetToDefaults() throws RepositoryException {
        JvmPreferences defaults = new JvmPreferences();
        // Going through savePreferences overwrites both RocksDB and the JVM keys in
        // web.properties.
        return savePreferences(defaults);
    }

    /**
     * Checks if custom JVM preferences have been saved in RocksDB.
     * @return true if custom preferences exist, false otherwise
     */
    public boolean isConfigured() {
        try {
            byte[] data = rocksDB.get(preferencesColumnFamily, PREFERENCES_KEY.getBytes());
            // Only RocksDB is checked. This returns false when preferences exist only in
            // web.properties, and also when the read fails.
            return data != null;
        } catch (RocksDBException e) {
            log.error("Failed to check if JVM preferences are configured", e);
            return false;
        }
    }

    /**
     * Gets the path to the web.properties file where preferences are stored.
     * @return The path as a string
     */
    public String getWebPropertiesFilePath() {
        return getWebPropertiesPath().toString();
    }

    /**
     * Writes JVM preferences to the web.properties file.
     */
    private void writeWebProperties(JvmPreferences preferences) throws IOException {
        Path settingsDir = getSettingsDir();
        // createDirectories also creates the .hms-mirror parent when it is missing.
        if (!Files.exists(settingsDir)) {
            Files.createDirectories(settingsDir);
            log.info("Created settings directory: {}", settingsDir);
        }

        // Load existing properties to preserve other settings
        Properties existingProps = new Properties();
        Path propsPath = getWebPropertiesPath();
        // The file is shared with other keys such as jwt.secret. Loading it first keeps them when
        // the file is rewritten below.
        if (Files.exists(propsPath)) {
            try (InputStream in = Files.newInputStream(propsPath)) {
                existingProps.load(in);
            }
        }

        // Update JVM-related properties
        existingProps.setProperty("jvm.initial.heap.size", preferences.getInitialHeapSize() != null ? preferences.getInitialHeapSize() : "4096m");
        existingProps.setProperty("jvm.max.heap.size", preferences.getMaxHeapSize() != null ? preferences.getMaxHeapSize() : "8192m");
        existingProps.setProperty("jvm.garbage.collector", preferences.getGarbageCollector() != null ? preferences.getGarbageCollector() : "G1GC");
        // This is a primitive boolean and is never null, so it is always written as "true" or
        // "false".
        existingProps.setProperty("jvm.prefer.ipv4.stack", String.valueOf(preferences.isPreferIPv4Stack()));
        existingProps.setProperty("jvm.additional.options", preferences.getAdditionalOptions() != null ? preferences.getAdditionalOptions() : "");
        existingProps.setProperty("logging.threshold", preferences.getLoggingThreshold() != null ? preferences.getLoggingThreshold() : "INFO");
        existingProps.setProperty("logging.file.prefix", preferences.getLoggingFilePrefix() != null ? preferences.getLoggingFilePrefix() : "hms-mirror-service");

        // Write the properties file
        try (OutputStream out = Files.newOutputStream(propsPath)) {
            existingProps.store(out, "HMS-Mirror Server Settings - Changes take effect on next restart");
        }

        log.info("Wrote JVM preferences to: {}", propsPath);
    }

    /**
     * Loads JVM preferences from the web.properties file.
     * @return The preferences, or null if the file doesn't exist or can't be read
     */
    private JvmPreferences loadFromWebProperties() {
        Path propsPath = getWebPropertiesPath();
        if (!Files.exists(propsPath)) {
            return null;
        }

        try (InputStream in = Files.newInputStream(propsPath)) {
            Properties props = new Properties();
            props.load(in);

            JvmPreferences preferences = new JvmPreferences();
            preferences.setInitialHeapSize(props.getProperty("jvm.initial.heap.size", "4096m"));
            preferences.setMaxHeapSize(props.getProperty("jvm.max.heap.size", "8192m"));
            preferences.setGarbageCollector(props.getProperty("jvm.garbage.collector", "G1GC"));
            // A missing key means true. Any value other than "true" (case-insensitive) parses as
            // false.
            preferences.setPreferIPv4Stack(Boolean.parseBoolean(props.getProperty("jvm.prefer.ipv4.stack", "true")));
            preferences.setAdditionalOptions(props.getProperty("jvm.additional.options", ""));
            preferences.setLoggingThreshold(props.getProperty("logging.threshold", "INFO"));
            preferences.setLoggingFilePrefix(props.getProperty("logging.file.prefix", "hms-mirror-service"));

            return preferences;
        } catch (IOException e) {
            // The error is swallowed, so callers see null and fall back to defaults.
            log.warn("Failed to load web.properties file: {}", e.getMessage());
            return null;
        }
    }

    /** Owner-only permissions for sensitive config files. */
    private static final Set<PosixFilePermission> OWNER_ONLY_RW =
            EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE);

    /** Minimum JWT secret length in bytes (256 bits). */
    private static final int JWT_SECRET_MIN_BYTES = 32;

    /** Length of auto-generated secrets in bytes (384 bits). */
    private static final int JWT_SECRET_GENERATED_BYTES = 48;

    /**
     * Checks whether a sufficiently-strong JWT secret is present in web.properties.
     */
    public boolean isJwtSecretConfigured() {
        Path propsPath = getWebPropertiesPath();
        if (!Files.exists(propsPath)) {
            return false;
        }
        try (InputStream in = Files.newInputStream(propsPath)) {
            Properties props = new Properties();
            props.load(in);
            String secret = props.getProperty("jwt.secret", "");
            // The length is counted in UTF-8 bytes, not characters. For example, 32 ASCII
            // characters pass, and 16 two-byte characters also pass.
            return !secret.isBlank()
                    && secret.getBytes(StandardCharsets.UTF_8).length >= JWT_SECRET_MIN_BYTES;
        } catch (IOException e) {
            log.warn("Failed to read web.properties for JWT secret check: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Saves a JWT secret to web.properties (preserving other properties) and
     * restricts the file to owner-only read/write permissions.
     *
     * @param secret the raw secret string (must be >= 32 bytes in UTF-8)
     * @throws IllegalArgumentException if the secret is too short
     * @throws IOException              if the file cannot be written
     */
    public void saveJwtSecret(String secret) throws IOException {
        // This is the same test as isJwtSecretConfigured, so any secret saved here is reported as
        // configured.
        if (secret == null || secret.isBlank()
                || secret.getBytes(StandardCharsets.UTF_8).length < JWT_SECRET_MIN_BYTES) {
            throw new IllegalArgumentException(
                    "JWT secret must be at least " + JWT_SECRET_MIN_BYTES + " bytes");
        }

        Path settingsDir = getSettingsDir();
        if (!Files.exists(settingsDir)) {
            Files.createDirectories(settingsDir);
            log.info("Created settings directory: {}", settingsDir);
        }

        // Load existing properties to preserve user-configured values
        Properties existingProps = new Properties();
        Path propsPath = getWebPropertiesPath();
        if (Files.exists(propsPath)) {
            try (InputStream in = Files.newInputStream(propsPath)) {
                existingProps.load(in);
            }
        }

        // Any previous secret is replaced. All other keys loaded above are written back unchanged.
        existingProps.setProperty("jwt.secret", secret);

        try (OutputStream out = Files.newOutputStream(propsPath)) {
            existingProps.store(out, "HMS-Mirror Server Settings - Changes take effect on next restart");
        }

        // Restrict file to owner-only (rw-------)
        try {
            // Permissions are applied after the write. A newly created file exists with default
            // permissions until this call.
            Files.setPosixFilePermissions(propsPath, OWNER_ONLY_RW);
        } catch (UnsupportedOperationException e) {
            // On filesystems without POSIX attributes the secret is still saved. Only a warning is
            // logged.
            log.warn("POSIX file permissions not supported on this filesystem; " +
                    "manually restrict access to: {}", propsPath);
        }

        // Only the path is logged, never the secret value.
        log.info("Saved JWT secret to: {}", propsPath);
    }

    /**
     * Generates a random {@value #JWT_SECRET_GENERATED_BYTES}-byte (384-bit) secret,
     * saves it to web.properties with owner-only permissions, and returns the secret string.
     *
     * @return the Base64-encoded secret
     * @throws IOException if the file cannot be written
     */
    public String generateAndSaveJwtSecret() throws IOException {
        byte[] randomBytes = new byte[JWT_SECRET_GENERATED_BYTES];
        new SecureRandom().nextBytes(randomBytes);
        // 48 random bytes encode to 64 Base64 characters (48 / 3 * 4, no padding), which is 64
        // UTF-8 bytes, above the 32-byte minimum.
        String secret = Base64.getEncoder().encodeToString(randomBytes);
        saveJwtSecret(secret);
        return secret;
    }
}
