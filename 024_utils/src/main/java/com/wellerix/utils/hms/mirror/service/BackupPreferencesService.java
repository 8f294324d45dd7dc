/*
 * Keeps one BackupPreferences record as JSON under a single fixed key in the RocksDB preferences
 * column family. When nothing is stored, reads return a default-built object. The update methods
 * load the whole record, change a few fields and write it all back, so fields they don't touch
 * keep their stored values. RocksDB errors and JSON errors are both wrapped in
 * RepositoryException; only isBackupEnabled catches them itself.
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.preferences.BackupPreferences;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
@Slf4j
public class BackupPreferencesService {
    
    /**
     * The column family is injected under the same qualifier that ApplicationPreferencesService
     * uses for its application/ keys, so this key has to stay distinct from those.
     */
    private static final String BACKUP_PREFERENCES_KEY = "backup_preferences";
    
    private final RocksDB rocksDB;
    private final ColumnFamilyHandle preferencesColumnFamily;
    /**
     * The same mapper writes and reads the record, so the stored JSON layout follows whatever
     * configuration that bean has.
     */
    private final ObjectMapper objectMapper;
    
    public BackupPreferencesService(
            RocksDB rocksDB,
            @Qualifier("preferencesColumnFamily") ColumnFamilyHandle preferencesColumnFamily,
            @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        this.rocksDB = rocksDB;
        this.preferencesColumnFamily = preferencesColumnFamily;
        this.objectMapper = objectMapper;
    }
    
    public BackupPreferences getPreferences() throws RepositoryException {
        try {
            byte[] value = rocksDB.get(preferencesColumnFamily, BACKUP_PREFERENCES_KEY.getBytes(StandardCharsets.UTF_8));
            
            // A null value means the key is absent; the default object is not persisted here, so
            // nothing is written until savePreferences runs.
            if (value == null) {
                // Return default preferences if not found
                return BackupPreferences.builder().build();
            }
            
            return objectMapper.readValue(value, BackupPreferences.class);
        } catch (RocksDBException e) {
            log.error("Failed to read backup preferences from RocksDB", e);
            throw new RepositoryException("Failed to read backup preferences", e);
        } catch (Exception e) {
            log.error("Failed to deserialize backup preferences", e);
            throw new RepositoryException("Failed to deserialize backup preferences", e);
        }
    }
    
    public BackupPreferences savePreferences(BackupPreferences preferences) throws RepositoryException {
        try {
            byte[] value = objectMapper.writeValueAsBytes(preferences);
            rocksDB.put(preferencesColumnFamily, 
                       BACKUP_PREFERENCES_KEY.getBytes(StandardCharsets.UTF_8), 
                       value);
            
            log.info("Saved backup preferences: enabled={}, schedule={}, retention={}", 
                    preferences.isEnabled(), 
                    preferences.getSchedule(), 
                    preferences.getRetentionCount());
            
            // Returns the instance that was passed in, not a copy read back from the store.
            return preferences;
        } catch (RocksDBException e) {
            log.error("Failed to save backup preferences to RocksDB", e);
            throw new RepositoryException("Failed to save backup preferences", e);
        } catch (Exception e) {
            log.error("Failed to serialize backup preferences", e);
            throw new RepositoryException("Failed to serialize backup preferences", e);
        }
    }
    
    public void updateLastBackupStatus(String backupName, String status) throws RepositoryException {
        // If no record exists yet, this saves the defaults together with the three fields set
        // below.
        BackupPreferences prefs = getPreferences();
        prefs.setLastBackupName(backupName);
        prefs.setLastBackupStatus(status);
        prefs.setLastBackupTime(LocalDateTime.now());
        savePreferences(prefs);
    }
    
    public void updateNextScheduledBackup(LocalDateTime nextBackup) throws RepositoryException {
        BackupPreferences prefs = getPreferences();
        prefs.setNextScheduledBackup(nextBackup);
        savePreferences(prefs);
    }
    
    public boolean isBackupEnabled() {
        try {
            BackupPreferences prefs = getPreferences();
            return prefs.isEnabled();
        } catch (RepositoryException e) {
            // A failed read is reported as enabled, so callers treat an unreadable store as if
            // backups were switched on.
            log.warn("Failed to check backup status, defaulting to enabled", e);
            return true;
        }
    }
}
