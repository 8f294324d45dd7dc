/*
 * Stores API key records in a RocksDB column family, keyed by each key's id, through the shared
 * base repository. Owner and prefix lookups load every record with findAll and filter in memory,
 * so their cost grows with the number of stored keys. The bean exists only when
 * hms-mirror.rocksdb.enabled is "true".
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.ApiKeyDto;

import java.util.List;
import java.util.Optional;

import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.ApiKeyRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class ApiKeyRepositoryImpl extends AbstractRocksDBRepository<ApiKeyDto, String> implements ApiKeyRepository {

    public ApiKeyRepositoryImpl(RocksDB rocksDB,
                               @Qualifier("apiKeysColumnFamily") ColumnFamilyHandle columnFamily,
                               @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        // The anonymous TypeReference subclass keeps the generic ApiKeyDto type at runtime, so the
        // mapper can read stored values back into that type.
        super(rocksDB, columnFamily, objectMapper, new TypeReference<ApiKeyDto>() {});
    }

    @Override
    public ApiKeyDto save(ApiKeyDto apiKey) throws RepositoryException {
        // The id becomes the RocksDB key, so saving again with the same id replaces the earlier
        // record.
        return super.save(apiKey.getId(), apiKey);
    }

    @Override
    public Optional<ApiKeyDto> findById(String id) throws RepositoryException {
        return findByKey(id);
    }

    @Override
    public List<ApiKeyDto> findAllKeys() throws RepositoryException {
        // List.copyOf gives an unmodifiable list and throws on a null element.
        return List.copyOf(findAll().values());
    }

    @Override
    public List<ApiKeyDto> findByOwnerUsername(String ownerUsername) throws RepositoryException {
        // Calling equals on ownerUsername means a null argument throws NullPointerException, while
        // records with a null owner simply don't match.
        return findAll().values().stream().filter(key -> ownerUsername.equals(key.getOwnerUsername())).toList();
    }

    @Override
    public long countByOwnerUsername(String ownerUsername) throws RepositoryException {
        // Counts by building the full filtered list.
        return findByOwnerUsername(ownerUsername).size();
    }

    @Override
    public List<ApiKeyDto> findByPrefix(String keyPrefix) throws RepositoryException {
        // This is an exact match on the stored prefix, not a startsWith test.
        return findAll().values().stream().filter(key -> keyPrefix.equals(key.getKeyPrefix())).toList();
    }

    @Override
    public boolean removeById(String id) throws RepositoryException {
        return deleteById(id);
    }
}
