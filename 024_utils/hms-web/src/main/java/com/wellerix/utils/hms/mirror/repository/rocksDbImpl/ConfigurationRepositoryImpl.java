/*
 * Binds ConfigLiteDto records to the configurations column family and adds no operations of its
 * own. Every method comes from the shared RocksDB base repository, which reads and writes through
 * the rocksDB object mapper. The bean is registered only when hms-mirror.rocksdb.enabled is
 * "true".
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.ConfigLiteDto;
import com.wellerix.utils.hms.mirror.repository.ConfigurationRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class ConfigurationRepositoryImpl extends AbstractRocksDBRepository<ConfigLiteDto, String> implements ConfigurationRepository {

    public ConfigurationRepositoryImpl(RocksDB rocksDB,
                                      @Qualifier("configurationsColumnFamily") ColumnFamilyHandle columnFamily,
                                      @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        // The TypeReference carries the ConfigLiteDto type, so stored JSON is read back into it.
        super(rocksDB, columnFamily, objectMapper, new TypeReference<ConfigLiteDto>() {});
    }
}
