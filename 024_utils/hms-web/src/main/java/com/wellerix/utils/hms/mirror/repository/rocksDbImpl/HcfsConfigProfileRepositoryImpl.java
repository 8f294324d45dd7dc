/*
 * Stores HcfsConfigProfile records in the hcfs-profiles column family, keyed by each profile's own
 * key. It adds save and delete overloads that take the profile object and derive the key from it.
 * Everything else comes from the RocksDB base repository, and the bean exists only when
 * hms-mirror.rocksdb.enabled is "true".
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.HcfsConfigProfile;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.HcfsConfigProfileRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class HcfsConfigProfileRepositoryImpl extends AbstractRocksDBRepository<HcfsConfigProfile, String> implements HcfsConfigProfileRepository {

    public HcfsConfigProfileRepositoryImpl(RocksDB rocksDB,
                                          @Qualifier("hcfsProfilesColumnFamily") ColumnFamilyHandle columnFamily,
                                          @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        super(rocksDB, columnFamily, objectMapper, new TypeReference<HcfsConfigProfile>() {});
    }

    @Override
    public HcfsConfigProfile save(HcfsConfigProfile profile) throws RepositoryException {
        // A profile saved under a key that is already stored overwrites the earlier entry.
        return super.save(profile.getKey(), profile);
    }

    @Override
    public boolean delete(HcfsConfigProfile profile) throws RepositoryException {
        // Deletion goes by key only, so any profile object with the same key removes the stored
        // entry, even if its other fields differ. The boolean is whatever deleteById reports.
        return deleteById(profile.getKey());
    }
}
