/*
 * Stores the databases of each conversion run in the conversion-result column family, keyed by run
 * key and database name. prefix builds the key head that save, findByName and listing all share,
 * so database "sales" of run "r1" lives at "db:r1/sales". Deleting a run's databases first lists
 * the names under that head, then deletes each key on its own.
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.core.DBMirror;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.DBMirrorRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Optional;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

/**
 * The databases of a conversion run, under "db:&lt;conversionKey&gt;/&lt;database&gt;".
 */
@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class DBMirrorRepositoryImpl extends AbstractRocksDBRepository<DBMirror, String> implements DBMirrorRepository {

    private static final String KEY_PREFIX = "db:";

    public DBMirrorRepositoryImpl(RocksDB rocksDB,
                                  @Qualifier("conversionResultColumnFamily") ColumnFamilyHandle columnFamily,
                                  @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        super(rocksDB, columnFamily, objectMapper, new TypeReference<DBMirror>() {});
    }

    /**
     * The trailing slash keeps run "r1" from matching the keys of run "r10" in a prefix scan.
     */
    private String prefix(String conversionKey) {
        return KEY_PREFIX + conversionKey + "/";
    }

    @Override
    public DBMirror save(String conversionKey, DBMirror dbMirror) throws RepositoryException {
        // The database name comes from the DBMirror, so two saves of a database with the same name
        // in one run overwrite each other.
        return super.save(prefix(conversionKey) + dbMirror.getName(), dbMirror);
    }

    @Override
    public Optional<DBMirror> findByName(String conversionKey, String databaseName) throws RepositoryException {
        return findByKey(prefix(conversionKey) + databaseName);
    }

    @Override
    public List<String> listNamesByKey(String conversionKey) throws RepositoryException {
        // Scanning "db:<run>/" yields the database names of that run alone.
        return findKeySuffixesByPrefix(prefix(conversionKey));
    }

    @Override
    public void deleteByConversionKey(String conversionKey) throws RepositoryException {
        // All names are fetched before any deletion starts. Each deleteById is a separate call, so
        // a failure partway through leaves the remaining entries stored.
        for (String name : listNamesByKey(conversionKey)) {
            deleteById(prefix(conversionKey) + name);
        }
    }
}
