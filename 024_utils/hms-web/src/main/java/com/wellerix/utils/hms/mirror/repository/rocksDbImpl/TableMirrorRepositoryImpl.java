/*
 * Stores the tables of each conversion run in the conversion-result column family, keyed by run
 * key, database name and table name. prefix builds "tbl:<run>/<database>/" for save, lookup and
 * per-database listing, so table "orders" of database "sales" in run "r1" sits at
 * "tbl:r1/sales/orders". Deleting a run scans the shorter "tbl:<run>/" head instead, which covers
 * the run's tables in every database in one pass.
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.core.TableMirror;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.TableMirrorRepository;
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
 * The tables of a conversion run, under "tbl:&lt;conversionKey&gt;/&lt;database&gt;/&lt;table&gt;".
 */
@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class TableMirrorRepositoryImpl extends AbstractRocksDBRepository<TableMirror, String> implements TableMirrorRepository {

    private static final String KEY_PREFIX = "tbl:";

    public TableMirrorRepositoryImpl(RocksDB rocksDB,
                                     @Qualifier("conversionResultColumnFamily") ColumnFamilyHandle columnFamily,
                                     @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        super(rocksDB, columnFamily, objectMapper, new TypeReference<TableMirror>() {});
    }

    /**
     * Both trailing slashes stop prefix scans from matching neighbours such as run "r10" or
     * database "sales2".
     */
    private String prefix(String conversionKey, String databaseName) {
        return KEY_PREFIX + conversionKey + "/" + databaseName + "/";
    }

    @Override
    public TableMirror save(String conversionKey, String databaseName, TableMirror tableMirror) throws RepositoryException {
        return super.save(prefix(conversionKey, databaseName) + tableMirror.getName(), tableMirror);
    }

    @Override
    public Optional<TableMirror> findByName(String conversionKey, String databaseName, String tableName)
            throws RepositoryException {
        return findByKey(prefix(conversionKey, databaseName) + tableName);
    }

    @Override
    public List<String> listNamesByKey(String conversionKey, String databaseName) throws RepositoryException {
        // This returns the bare table names of a single database.
        return findKeySuffixesByPrefix(prefix(conversionKey, databaseName));
    }

    @Override
    public void deleteByConversionKey(String conversionKey) throws RepositoryException {
        // The database part is left out so the scan covers every database of the run. The suffixes
        // then hold "<database>/<table>", which is why they are joined back onto this prefix
        // rather than onto prefix(conversionKey, databaseName).
        String prefix = KEY_PREFIX + conversionKey + "/";
        for (String suffix : findKeySuffixesByPrefix(prefix)) {
            deleteById(prefix + suffix);
        }
    }
}
