/*
 * Keeps conversion run records in the conversion-result column family under "result:" plus the
 * run's key. Each public method adds the prefix before calling the base repository, so callers
 * pass bare run keys, and listing returns keys with the prefix stripped. The prefix keeps these
 * entries apart from the "db:" and "tbl:" entries that DBMirrorRepositoryImpl and
 * TableMirrorRepositoryImpl write into the same column family.
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.support.ConversionResult;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.ConversionResultRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

/**
 * Conversion runs share their column family with their databases, tables and artifacts; each kind
 * has its own key prefix ("result:" here).
 */
@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class ConversionResultRepositoryImpl extends AbstractRocksDBRepository<ConversionResult, String>
    implements ConversionResultRepository {

    /**
     * This must differ from "db:" and "tbl:", which the sibling repositories use in this column
     * family. Otherwise lookups and listings would mix record kinds.
     */
    private static final String KEY_PREFIX = "result:";

    public ConversionResultRepositoryImpl(RocksDB rocksDB,
                                          @Qualifier("conversionResultColumnFamily") ColumnFamilyHandle columnFamily,
                                          @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        super(rocksDB, columnFamily, objectMapper, new TypeReference<ConversionResult>() {});
    }

    @Override
    public ConversionResult save(ConversionResult conversionResult) throws RepositoryException {
        // A creation time is stamped only when none is set yet, so later saves keep the first
        // value. The object passed in is modified.
        if (conversionResult.getCreated() == null) {
            conversionResult.setCreated(LocalDateTime.now());
        }
        // For example, run key "abc" is stored as "result:abc".
        return super.save(KEY_PREFIX + conversionResult.getKey(), conversionResult);
    }

    @Override
    public Optional<ConversionResult> findByKey(String key) throws RepositoryException {
        return super.findByKey(KEY_PREFIX + key);
    }

    @Override
    public boolean existsById(String key) throws RepositoryException {
        return super.existsById(KEY_PREFIX + key);
    }

    @Override
    public List<String> findAllKeys() throws RepositoryException {
        // Only keys that start with "result:" are scanned, so database and table entries are not
        // listed. The returned suffixes are bare run keys, ready to pass to findByKey.
        return findKeySuffixesByPrefix(KEY_PREFIX);
    }

    @Override
    public boolean deleteById(String key) throws RepositoryException {
        // Only the run record itself is removed. Any "db:" and "tbl:" entries for the same run
        // stay in place.
        return super.deleteById(KEY_PREFIX + key);
    }
}
