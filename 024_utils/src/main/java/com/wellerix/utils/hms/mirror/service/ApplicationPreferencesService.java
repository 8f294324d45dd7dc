package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Service for managing application-wide preferences stored in RocksDB.
 * 
 * Preferences are stored in the PREFERENCES column family with keys
 * following the pattern: application/{category}/{setting}
 * 
 * Example keys:
 * - application/dataset/page -> "wizard" or "builder"
 * - application/job/page -> "wizard" or "wheel"
 */
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
@Slf4j
public class ApplicationPreferencesService {

    /**
     * Every application preference key starts with this prefix. BackupPreferencesService uses the
     * same column family under the key "backup_preferences".
     */
    private static final String KEY_PREFIX = "application/";
    
    // Preference keys
    public static final String DATASET_PAGE_KEY = KEY_PREFIX + "dataset/page";
    public static final String JOB_PAGE_KEY = KEY_PREFIX + "job/page";
    
    // Default values
    public static final String DATASET_PAGE_WIZARD = "wizard";
    public static final String DATASET_PAGE_BUILDER = "builder";
    /**
     * This is the same string as DATASET_PAGE_WIZARD, but the defaults differ: the dataset page
     * falls back to "builder" and the job page to "wizard".
     */
    public static final String JOB_PAGE_WIZARD = "wizard";
    public static final String JOB_PAGE_WHEEL = "wheel";

    private final RocksDB rocksDB;
    private final ColumnFamilyHandle preferencesColumnFamily;

    // Constructor with qualified parameter for ColumnFamilyHandle
    public ApplicationPreferencesService(
            RocksDB rocksDB,
            @Qualifier("preferencesColumnFamily") ColumnFamilyHandle preferencesColumnFamily) {
        this.rocksDB = rocksDB;
        this.preferencesColumnFamily = preferencesColumnFamily;
    }

    /**
     * Get a preference value by key.
     * 
     * @param key The preference key
     * @return Optional containing the value, or empty if not found
     */
    public Optional<String> getPreference(String key) throws RepositoryException {
        try {
            // Keys and values are UTF-8 bytes. A null key throws before RocksDB is reached.
            // RocksDB returns null for an absent key, which becomes an empty Optional.
            byte[] value = rocksDB.get(preferencesColumnFamily, key.getBytes(StandardCharsets.UTF_8));
            if (value == null) {
                log.debug("No value found for preference key: {}", key);
                return Optional.empty();
            }
            String result = new String(value, StandardCharsets.UTF_8);
            log.debug("Retrieved preference {}: {}", key, result);
            return Optional.of(result);
        } catch (RocksDBException e) {
            log.error("Error retrieving preference {}: {}", key, e.getMessage(), e);
            throw new RepositoryException("Failed to retrieve preference: " + key, e);
        }
    }

    /**
     * Set a preference value.
     * 
     * @param key The preference key
     * @param value The preference value to store
     */
    public void setPreference(String key, String value) throws RepositoryException {
        try {
            // This overwrites any existing value. No value check is done here, so only the typed
            // setters restrict what is stored.
            rocksDB.put(
                preferencesColumnFamily,
                key.getBytes(StandardCharsets.UTF_8),
                value.getBytes(StandardCharsets.UTF_8)
            );
            log.info("Saved preference {}: {}", key, value);
        } catch (RocksDBException e) {
            log.error("Error saving preference {}: {}", key, e.getMessage(), e);
            throw new RepositoryException("Failed to save preference: " + key, e);
        }
    }

    /**
     * Delete a preference value.
     * 
     * @param key The preference key to delete
     */
    public void deletePreference(String key) throws RepositoryException {
        try {
            // In RocksDB, deleting a key that does not exist is not an error.
            rocksDB.delete(preferencesColumnFamily, key.getBytes(StandardCharsets.UTF_8));
            log.info("Deleted preference: {}", key);
        } catch (RocksDBException e) {
            log.error("Error deleting preference {}: {}", key, e.getMessage(), e);
            throw new RepositoryException("Failed to delete preference: " + key, e);
        }
    }

    /**
     * Get the dataset page preference, with fallback to default value.
     * 
     * @return "wizard" or "builder", defaults to "builder" if not set
     */
    public String getDatasetPagePreference() {
        try {
            // A missing value and a read failure both fall back to "builder", so callers of this
            // getter never see RepositoryException.
            return getPreference(DATASET_PAGE_KEY).orElse(DATASET_PAGE_BUILDER);
        } catch (RepositoryException e) {
            log.warn("Error retrieving dataset page preference, using default: {}", DATASET_PAGE_BUILDER, e);
            return DATASET_PAGE_BUILDER;
        }
    }

    /**
     * Set the dataset page preference.
     * 
     * @param value Must be either "wizard" or "builder"
     * @throws IllegalArgumentException if value is not valid
     */
    public void setDatasetPagePreference(String value) throws RepositoryException {
        // A null value fails both equals checks and is rejected here with
        // IllegalArgumentException, not at the write.
        if (!DATASET_PAGE_WIZARD.equals(value) && !DATASET_PAGE_BUILDER.equals(value)) {
            throw new IllegalArgumentException(
                "Invalid dataset page preference value: " + value + ". Must be either 'wizard' or 'builder'"
            );
        }
        setPreference(DATASET_PAGE_KEY, value);
    }

    /**
     * Get the job page preference, with fallback to default value.
     * 
     * @return "wizard" or "wheel", defaults to "wizard" if not set
     */
    public String getJobPagePreference() {
        try {
            return getPreference(JOB_PAGE_KEY).orElse(JOB_PAGE_WIZARD);
        } catch (RepositoryException e) {
            log.warn("Error retrieving job page preference, using default: {}", JOB_PAGE_WIZARD, e);
            return JOB_PAGE_WIZARD;
        }
    }

    /**
     * Set the job page preference.
     * 
     * @param value Must be either "wizard" or "wheel"
     * @throws IllegalArgumentException if value is not valid
     */
    public void setJobPagePreference(String value) throws RepositoryException {
        if (!JOB_PAGE_WIZARD.equals(value) && !JOB_PAGE_WHEEL.equals(value)) {
            throw new IllegalArgumentException(
                "Invalid job page preference value: " + value + ". Must be either 'wizard' or 'wheel'"
            );
        }
        setPreference(JOB_PAGE_KEY, value);
    }

    /**
     * Get all application preferences as a map.
     * 
     * @return Map of preference name to value
     */
    public Map<String, String> getAllApplicationPreferences() {
        // The map keys are short names ("datasetPage", "jobPage"), not the stored keys. Both
        // entries are always present, using defaults when nothing is stored.
        Map<String, String> preferences = new HashMap<>();
        // Always include all preferences with their defaults if not set
        preferences.put("datasetPage", getDatasetPagePreference());
        preferences.put("jobPage", getJobPagePreference());
        return preferences;
    }
}
