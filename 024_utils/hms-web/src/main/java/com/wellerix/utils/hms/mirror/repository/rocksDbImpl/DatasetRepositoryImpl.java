/*
 * Persists DatasetDto records in the datasets column family, using each dataset's own key as the
 * RocksDB key. All other operations come from the shared base repository, and the bean is created
 * only when hms-mirror.rocksdb.enabled is "true".
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.DatasetDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.DatasetRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class DatasetRepositoryImpl extends AbstractRocksDBRepository<DatasetDto, String> implements DatasetRepository {

    public DatasetRepositoryImpl(RocksDB rocksDB,
                                @Qualifier("datasetsColumnFamily") ColumnFamilyHandle columnFamily,
                                @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        super(rocksDB, columnFamily, objectMapper, new TypeReference<DatasetDto>() {});
    }

    @Override
    public DatasetDto save(DatasetDto dataset) throws RepositoryException {
        // The key is read from the dataset, so it has to be set before saving. Saving another
        // dataset with the same key replaces the stored one.
        return super.save(dataset.getKey(), dataset);
    }
}
