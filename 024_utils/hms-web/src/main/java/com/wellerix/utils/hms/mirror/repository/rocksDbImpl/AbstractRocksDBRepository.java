/*
 * Generic key–value base that subclasses configure with a RocksDB handle, one column family, a
 * Jackson mapper and a TypeReference for T. Keys are stored as the UTF-8 bytes of their string
 * form and values as Jackson bytes. The read, save and delete methods wrap failures in
 * RepositoryException. Every scan uses an iterator closed by try-with-resources.
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.rocksdb.RocksIterator;

/**
 * Base of the RocksDB repositories: each value is stored as JSON under its string key in one column family.
 */
public abstract class AbstractRocksDBRepository<T, ID> {

    protected final RocksDB rocksDB;
    protected final ColumnFamilyHandle columnFamily;
    protected final ObjectMapper objectMapper;
    /**
     * Keeps T's full generic type, such as a list of some DTO, which a Class object could not
     * describe.
     */
    private final TypeReference<T> typeReference;

    protected AbstractRocksDBRepository(RocksDB rocksDB, ColumnFamilyHandle columnFamily,
                                        ObjectMapper objectMapper, TypeReference<T> typeReference) {
        this.rocksDB = rocksDB;
        this.columnFamily = columnFamily;
        this.objectMapper = objectMapper;
        this.typeReference = typeReference;
    }

    /**
     * String.valueOf turns a null key into the string "null" instead of throwing.
     */
    private static byte[] bytes(Object key) {
        return String.valueOf(key).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * put overwrites any existing value under the key and returns the caller's own instance.
     * Serialization errors and RocksDB errors are wrapped alike.
     */
    public T save(ID key, T value) throws RepositoryException {
        try {
            rocksDB.put(columnFamily, bytes(key), objectMapper.writeValueAsBytes(value));
            return value;
        } catch (Exception e) {
            throw new RepositoryException("Failed to save " + key, e);
        }
    }

    public Optional<T> findByKey(ID key) throws RepositoryException {
        try {
            // RocksDB returns null for an absent key, which becomes Optional.empty.
            byte[] value = rocksDB.get(columnFamily, bytes(key));
            return value == null ? Optional.empty() : Optional.of(objectMapper.readValue(value, typeReference));
        } catch (Exception e) {
            throw new RepositoryException("Failed to read " + key, e);
        }
    }

    public boolean existsById(ID key) throws RepositoryException {
        try {
            return rocksDB.get(columnFamily, bytes(key)) != null;
        } catch (RocksDBException e) {
            throw new RepositoryException("Failed to read " + key, e);
        }
    }

    /**
     * Every record of the column family by key, in key order. Keys are read as strings.
     */
    @SuppressWarnings("unchecked")
    public Map<ID, T> findAll() throws RepositoryException {
        // LinkedHashMap keeps the iterator's order, which is bytewise key order under RocksDB's
        // default comparator. The cast is unchecked, so the keys are Strings whatever ID is.
        Map<ID, T> all = new LinkedHashMap<>();
        try (RocksIterator it = rocksDB.newIterator(columnFamily)) {
            for (it.seekToFirst(); it.isValid(); it.next()) {
                all.put((ID) new String(it.key(), StandardCharsets.UTF_8), objectMapper.readValue(it.value(), typeReference));
            }
        } catch (Exception e) {
            throw new RepositoryException("Failed to read all records", e);
        }
        return all;
    }

    @SuppressWarnings("unchecked")
    public List<ID> findAllIds() throws RepositoryException {
        List<ID> ids = new ArrayList<>();
        try (RocksIterator it = rocksDB.newIterator(columnFamily)) {
            for (it.seekToFirst(); it.isValid(); it.next()) {
                ids.add((ID) new String(it.key(), StandardCharsets.UTF_8));
            }
        }
        return ids;
    }

    public boolean deleteById(ID key) throws RepositoryException {
        try {
            // RocksDB delete succeeds on a missing key, so this get is what lets the method report
            // false.
            if (rocksDB.get(columnFamily, bytes(key)) == null) {
                return false;
            }
            rocksDB.delete(columnFamily, bytes(key));
            return true;
        } catch (RocksDBException e) {
            throw new RepositoryException("Failed to delete " + key, e);
        }
    }

    public void deleteAll() throws RepositoryException {
        // Collects the ids first, then deletes them one at a time, each with its own existence
        // read.
        for (ID id : findAllIds()) {
            deleteById(id);
        }
    }

    public long count() throws RepositoryException {
        // Walks every key, so the cost grows with the size of the column family.
        return findAllIds().size();
    }

    public long getSizeInBytes() throws RepositoryException {
        long size = 0;
        try (RocksIterator it = rocksDB.newIterator(columnFamily)) {
            for (it.seekToFirst(); it.isValid(); it.next()) {
                // Sums raw key and value lengths; for example, a 5-byte key with a 120-byte value
                // adds 125. Compression and storage overhead are not counted.
                size += it.key().length + it.value().length;
            }
        }
        return size;
    }

    /**
     * The rest of every key that starts with the prefix, in key order.
     */
    public List<String> findKeySuffixesByPrefix(String prefix) throws RepositoryException {
        List<String> suffixes = new ArrayList<>();
        try (RocksIterator it = rocksDB.newIterator(columnFamily)) {
            // seek starts at the first key not below the prefix, and under bytewise ordering all
            // matching keys follow in one run, so the first non-match ends the scan. Example:
            // prefix "run1/" over run1/a, run1/b and run2/x gives [a, b]. An empty prefix returns
            // every key.
            for (it.seek(bytes(prefix)); it.isValid(); it.next()) {
                String key = new String(it.key(), StandardCharsets.UTF_8);
                if (!key.startsWith(prefix)) {
                    break;
                }
                suffixes.add(key.substring(prefix.length()));
            }
        }
        return suffixes;
    }
}
