package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.preferences.LlmPreferences;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * The language-model preferences, kept as one JSON record ("llm/preferences") in the preferences
 * column family.
 */
@Service("llmPreferencesService")
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class LlmPreferencesService {

    private static final byte[] PREFERENCES_KEY = "llm/preferences".getBytes(StandardCharsets.UTF_8);

    private final RocksDB rocksDB;
    private final ColumnFamilyHandle preferencesColumnFamily;
    private final ObjectMapper objectMapper;

    public LlmPreferencesService(RocksDB rocksDB,
                                 @Qualifier("preferencesColumnFamily") ColumnFamilyHandle preferencesColumnFamily,
                                 @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        this.rocksDB = rocksDB;
        this.preferencesColumnFamily = preferencesColumnFamily;
        this.objectMapper = objectMapper;
    }

    public Optional<LlmPreferences> getPreferences() throws RepositoryException {
        try {
            byte[] data = rocksDB.get(preferencesColumnFamily, PREFERENCES_KEY);
            return data == null ? Optional.empty() : Optional.of(objectMapper.readValue(data, LlmPreferences.class));
        } catch (Exception e) {
            throw new RepositoryException("Failed to read LLM preferences", e);
        }
    }
}
