/*
 * Persists ConnectionDto records in the connections column family, keyed by each connection's own
 * key, and relies on the RocksDB base repository for every other operation. The bean is created
 * only when hms-mirror.rocksdb.enabled is "true".
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.ConnectionDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.ConnectionRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class ConnectionRepositoryImpl extends AbstractRocksDBRepository<ConnectionDto, String> implements ConnectionRepository {

    public ConnectionRepositoryImpl(RocksDB rocksDB,
                                   @Qualifier("connectionsColumnFamily") ColumnFamilyHandle columnFamily,
                                   @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        super(rocksDB, columnFamily, objectMapper, new TypeReference<ConnectionDto>() {});
    }

    @Override
    public ConnectionDto save(ConnectionDto connection) throws RepositoryException {
        // The key is read from the DTO, so it has to be set before saving. A second save with the
        // same key overwrites the first.
        return super.save(connection.getKey(), connection);
    }
}
