/*
 * Stores named scripts as UTF-8 key/value pairs in one RocksDB column family, with the trimmed
 * script name as key and the script text as value. Save, exists, load and delete all turn the name
 * into the key the same way, so each one reaches the entry the others wrote. Save and delete
 * report their outcome in a status map instead of throwing, load returns an Optional, and the two
 * list methods walk the whole column family with a native iterator.
 */
package com.wellerix.utils.hms.mirror.service;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.rocksdb.RocksIterator;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * The bean exists only when hms-mirror.rocksdb.enabled is "true"; if the property is absent, no
 * ScriptService is created.
 */
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
@Slf4j
public class ScriptService {

    private final RocksDB rocksDB;
    /**
     * Every read, write and iteration in this class goes through this handle, so scripts stay in
     * their own column family apart from other data in the same database.
     */
    private final ColumnFamilyHandle scriptsColumnFamily;

    public ScriptService(RocksDB rocksDB, 
                        @Qualifier("scriptsColumnFamily") ColumnFamilyHandle scriptsColumnFamily) {
        this.rocksDB = rocksDB;
        this.scriptsColumnFamily = scriptsColumnFamily;
        log.info("ScriptService initialized");
    }

    /**
     * Save a script with the given name and content.
     * @param name Script name
     * @param content Script content
     * @return Map with status and message
     */
    public Map<String, Object> saveScript(String name, String content) {
        log.info("Saving script: {}", name);
        
        // A blank or whitespace-only name is rejected; later steps trim the name, so " a " and "a"
        // address the same entry.
        if (name == null || name.trim().isEmpty()) {
            return Map.of("status", "ERROR", "message", "Script name is required");
        }
        
        // Null content is stored as an empty value, which still counts as present, because get
        // returns an empty array rather than null.
        if (content == null) {
            content = "";
        }
        
        try {
            byte[] keyBytes = name.trim().getBytes(StandardCharsets.UTF_8);
            byte[] valueBytes = content.getBytes(StandardCharsets.UTF_8);
            
            // put replaces any earlier value under the same key, so this method both creates and
            // updates a script without checking for one first.
            rocksDB.put(scriptsColumnFamily, keyBytes, valueBytes);
            
            log.info("Script saved successfully: {}", name);
            // The reply carries the trimmed name, which is the actual key, while the log shows the
            // name as given.
            return Map.of("status", "SUCCESS", "message", "Script saved successfully", "name", name.trim());
            
        } catch (RocksDBException e) {
            log.error("Error saving script: {}", name, e);
            return Map.of("status", "ERROR", "message", "Failed to save script: " + e.getMessage());
        }
    }

    /**
     * Check if a script exists.
     * @param name Script name
     * @return true if script exists
     */
    public boolean scriptExists(String name) {
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        
        try {
            byte[] keyBytes = name.trim().getBytes(StandardCharsets.UTF_8);
            byte[] value = rocksDB.get(scriptsColumnFamily, keyBytes);
            // A storage error is logged and reported as "not found", so callers cannot tell the
            // two cases apart.
            return value != null;
            
        } catch (RocksDBException e) {
            log.error("Error checking script existence: {}", name, e);
            return false;
        }
    }

    /**
     * Load a script by name.
     * @param name Script name
     * @return Optional containing the script content if found
     */
    public Optional<String> loadScript(String name) {
        log.info("Loading script: {}", name);
        
        if (name == null || name.trim().isEmpty()) {
            return Optional.empty();
        }
        
        try {
            byte[] keyBytes = name.trim().getBytes(StandardCharsets.UTF_8);
            byte[] value = rocksDB.get(scriptsColumnFamily, keyBytes);
            
            if (value == null) {
                log.info("Script not found: {}", name);
                return Optional.empty();
            }
            
            // Decoding with UTF-8 mirrors the encoding used in saveScript, so the text comes back
            // unchanged.
            String content = new String(value, StandardCharsets.UTF_8);
            log.info("Script loaded successfully: {}", name);
            return Optional.of(content);
            
        } catch (RocksDBException e) {
            log.error("Error loading script: {}", name, e);
            return Optional.empty();
        }
    }

    /**
     * Delete a script by name.
     * @param name Script name
     * @return Map with status and message
     */
    public Map<String, Object> deleteScript(String name) {
        log.info("Deleting script: {}", name);
        
        if (name == null || name.trim().isEmpty()) {
            return Map.of("status", "ERROR", "message", "Script name is required");
        }
        
        try {
            byte[] keyBytes = name.trim().getBytes(StandardCharsets.UTF_8);
            
            // Check if script exists before deletion
            byte[] existing = rocksDB.get(scriptsColumnFamily, keyBytes);
            if (existing == null) {
                // The message echoes the name as given, not the trimmed key.
                return Map.of("status", "ERROR", "message", "Script not found: " + name);
            }
            
            rocksDB.delete(scriptsColumnFamily, keyBytes);
            
            log.info("Script deleted successfully: {}", name);
            return Map.of("status", "SUCCESS", "message", "Script deleted successfully", "name", name.trim());
            
        } catch (RocksDBException e) {
            log.error("Error deleting script: {}", name, e);
            return Map.of("status", "ERROR", "message", "Failed to delete script: " + e.getMessage());
        }
    }

    /**
     * List all script names.
     * @return List of script names
     */
    public List<String> listScripts() {
        log.debug("Listing all scripts");
        
        List<String> scripts = new ArrayList<>();
        
        // try-with-resources closes the native iterator even if decoding throws; iteration needs
        // no RocksDBException handler, and an empty column family yields an empty list.
        try (RocksIterator iterator = rocksDB.newIterator(scriptsColumnFamily)) {
            // seekToFirst followed by next until isValid is false visits every key once, in the
            // column family's key order.
            for (iterator.seekToFirst(); iterator.isValid(); iterator.next()) {
                String name = new String(iterator.key(), StandardCharsets.UTF_8);
                scripts.add(name);
            }
        }
        
        log.debug("Found {} scripts", scripts.size());
        return scripts;
    }

    /**
     * List all scripts with their content.
     * @return List of Maps containing name and content
     */
    public List<Map<String, String>> listScriptsWithContent() {
        log.debug("Listing all scripts with content");
        
        List<Map<String, String>> scripts = new ArrayList<>();
        
        try (RocksIterator iterator = rocksDB.newIterator(scriptsColumnFamily)) {
            for (iterator.seekToFirst(); iterator.isValid(); iterator.next()) {
                String name = new String(iterator.key(), StandardCharsets.UTF_8);
                String content = new String(iterator.value(), StandardCharsets.UTF_8);
                // Each entry is an immutable map of two fields, name and content, both decoded as
                // UTF-8 as in loadScript.
                scripts.add(Map.of("name", name, "content", content));
            }
        }
        
        log.debug("Found {} scripts", scripts.size());
        return scripts;
    }
}
