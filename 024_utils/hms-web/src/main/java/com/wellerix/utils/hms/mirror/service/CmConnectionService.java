/*
 * Wraps the RocksDB column family of cluster-manager connections, which the bean receives by
 * qualifier, and turns each repository call into a result map. The storage work is done by the
 * inherited findAll, findByKey, existsById, save and deleteById. Each public method logs a
 * RepositoryException and reports it in the map instead of throwing it. The bean is only created
 * when the property hms-mirror.rocksdb.enabled is "true".
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.CmConnectionDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.rocksDbImpl.AbstractRocksDBRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Keeps the cluster-manager connections in RocksDB. Every answer is a map with "status" (SUCCESS,
 * NOT_FOUND or ERROR), a "message" and, on success, "data" or "key".
 */
@Slf4j
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class CmConnectionService extends AbstractRocksDBRepository<CmConnectionDto, String> {

    public CmConnectionService(RocksDB rocksDB,
                               @Qualifier("cmConnectionsColumnFamily") ColumnFamilyHandle columnFamily,
                               @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        // The anonymous TypeReference subclass keeps the generic type CmConnectionDto at runtime,
        // so the base class can tell Jackson what to read stored values back into.
        super(rocksDB, columnFamily, objectMapper, new TypeReference<CmConnectionDto>() {});
    }

    public Map<String, Object> list() {
        Map<String, Object> result = new HashMap<>();
        try {
            // SUCCESS is put before the read so that the catch block can overwrite it with ERROR.
            // A map without a "data" entry therefore means the read failed.
            result.put("status", "SUCCESS");
            result.put("data", findAll());
        } catch (RepositoryException e) {
            log.error("Failed to list CM connections", e);
            result.put("status", "ERROR");
            result.put("message", "Failed to list CM connections: " + e.getMessage());
        }
        return result;
    }

    public Map<String, Object> get(String key) {
        Map<String, Object> result = new HashMap<>();
        try {
            // An absent key is reported as NOT_FOUND, distinct from ERROR, which only comes from a
            // storage failure.
            Optional<CmConnectionDto> connection = findByKey(key);
            if (connection.isPresent()) {
                result.put("status", "SUCCESS");
                result.put("data", connection.get());
            } else {
                result.put("status", "NOT_FOUND");
                result.put("message", "CM connection not found: " + key);
            }
        } catch (RepositoryException e) {
            log.error("Failed to read CM connection {}", key, e);
            result.put("status", "ERROR");
            result.put("message", "Failed to read CM connection " + key + ": " + e.getMessage());
        }
        return result;
    }

    public boolean exists(String key) {
        try {
            // A storage failure is logged and reported as false, so a caller cannot tell an
            // unreadable entry from a missing one.
            return existsById(key);
        } catch (RepositoryException e) {
            log.error("Failed to check CM connection {}", key, e);
            return false;
        }
    }

    public Map<String, Object> save(CmConnectionDto connection) {
        Map<String, Object> result = new HashMap<>();
        // Validation happens before any storage call and is not logged. Blank means empty or
        // whitespace only, so a key of "  " is rejected. A null connection fails here with a
        // NullPointerException.
        if (connection.getKey() == null || connection.getKey().isBlank()
                || connection.getCmUrl() == null || connection.getCmUrl().isBlank()) {
            result.put("status", "ERROR");
            result.put("message", "A CM connection needs a key and a CM URL");
            return result;
        }
        try {
            // This two-argument call goes to the inherited repository save, not recursively to
            // this method, and stores the record under its own key.
            save(connection.getKey(), connection);
            result.put("status", "SUCCESS");
            result.put("message", "CM connection saved: " + connection.getKey());
            result.put("key", connection.getKey());
        } catch (RepositoryException e) {
            log.error("Failed to save CM connection {}", connection.getKey(), e);
            result.put("status", "ERROR");
            result.put("message", "Failed to save CM connection: " + e.getMessage());
        }
        return result;
    }

    public Map<String, Object> delete(String key) {
        Map<String, Object> result = new HashMap<>();
        try {
            // deleteById returns false when nothing was stored under the key, which becomes
            // NOT_FOUND rather than ERROR.
            if (deleteById(key)) {
                result.put("status", "SUCCESS");
                result.put("message", "CM connection deleted: " + key);
            } else {
                result.put("status", "NOT_FOUND");
                result.put("message", "CM connection not found: " + key);
            }
        } catch (RepositoryException e) {
            log.error("Failed to delete CM connection {}", key, e);
            result.put("status", "ERROR");
            result.put("message", "Failed to delete CM connection: " + e.getMessage());
        }
        return result;
    }
}
