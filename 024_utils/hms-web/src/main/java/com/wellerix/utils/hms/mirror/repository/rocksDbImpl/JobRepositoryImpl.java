/*
 * Persists JobDto records in the jobs column family under each job's own key. The remaining
 * operations are inherited from the RocksDB base repository, and the bean is registered only when
 * hms-mirror.rocksdb.enabled is "true".
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.JobDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.JobRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class JobRepositoryImpl extends AbstractRocksDBRepository<JobDto, String> implements JobRepository {

    public JobRepositoryImpl(RocksDB rocksDB,
                            @Qualifier("jobsColumnFamily") ColumnFamilyHandle columnFamily,
                            @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        super(rocksDB, columnFamily, objectMapper, new TypeReference<JobDto>() {});
    }

    @Override
    public JobDto save(JobDto job) throws RepositoryException {
        // The job's key is the storage key, so it must be set beforehand. Saving a job with an
        // existing key replaces that record.
        return super.save(job.getKey(), job);
    }
}
