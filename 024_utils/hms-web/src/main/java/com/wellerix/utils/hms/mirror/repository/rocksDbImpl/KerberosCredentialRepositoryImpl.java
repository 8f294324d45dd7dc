/*
 * Stores KerberosCredential records in their own column family, keyed by each credential's key and
 * serialized by the rocksDB object mapper. Reading, listing and deletion come from the base
 * repository. The bean is created only when hms-mirror.rocksdb.enabled is "true".
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.KerberosCredential;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.KerberosCredentialRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class KerberosCredentialRepositoryImpl extends AbstractRocksDBRepository<KerberosCredential, String> implements KerberosCredentialRepository {

    public KerberosCredentialRepositoryImpl(RocksDB rocksDB,
                                           @Qualifier("kerberosCredentialsColumnFamily") ColumnFamilyHandle columnFamily,
                                           @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        super(rocksDB, columnFamily, objectMapper, new TypeReference<KerberosCredential>() {});
    }

    @Override
    public KerberosCredential save(KerberosCredential credential) throws RepositoryException {
        // The credential's own key is used, so it has to be set before the call. An existing entry
        // with that key is overwritten.
        return super.save(credential.getKey(), credential);
    }
}
