/*
 * Opens one embedded RocksDB database in a configurable directory, with the default column family
 * plus one family for each name in COLUMN_FAMILIES, and exposes each family's handle as its own
 * bean. The rocksDB bean method fills the shared handles map while it opens the store. Each handle
 * bean takes the RocksDB bean as a parameter, so Spring must finish opening before any handle is
 * read from the map. Spring closes the database on shutdown through destroyMethod. The
 * ObjectMapper bean is independent of the store and only fixes how records are turned to and from
 * JSON.
 */
package com.wellerix.utils.hms.mirror.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.DeserializationFeature;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyDescriptor;
import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.ColumnFamilyOptions;
import org.rocksdb.DBOptions;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The embedded RocksDB store under hms-mirror.rocksdb.path: one column family per kind of record,
 * each a bean named &lt;name&gt;ColumnFamily, and the JSON mapper the repositories write with.
 */
@Slf4j
@Configuration
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class RocksDBConfig {

    /**
     * Order matters: open returns handles in descriptor order, and descriptor 0 is the default
     * family, so handle i belongs to COLUMN_FAMILIES[i - 1]. A new name here also needs a matching
     * handle bean below.
     */
    static final String[] COLUMN_FAMILIES = {
            "preferences", "users", "apiKeys", "migrationPlan", "conversionResult", "trinoConnections",
            "hcfsConfigFiles", "hcfsProfiles", "kerberosCredentials", "scripts", "configurations", "sessions",
            "connections", "cmConnections", "datasets", "jobs", "runStatus"};

    static {
        // The native library must be loaded before any options object is built or the database is
        // opened; the static block does this once, when the class loads.
        RocksDB.loadLibrary();
    }

    /**
     * Written only by rocksDB and read by handle; until rocksDB has run, the map is empty and
     * handle returns null.
     */
    private final Map<String, ColumnFamilyHandle> handles = new LinkedHashMap<>();

    @Bean(destroyMethod = "close")
    public RocksDB rocksDB(@Value("${hms-mirror.rocksdb.path:${user.home}/.hms-mirror/data}") String path)
            throws RocksDBException {
        File dir = new File(path);
        // The directory and any missing parents are created on first start, and an existing
        // directory is reused.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot create RocksDB directory " + path);
        }
        List<ColumnFamilyDescriptor> descriptors = new ArrayList<>();
        // Opening with column families requires the default family to be listed too, so it goes
        // first even though no bean exposes it.
        descriptors.add(new ColumnFamilyDescriptor(RocksDB.DEFAULT_COLUMN_FAMILY, new ColumnFamilyOptions()));
        for (String name : COLUMN_FAMILIES) {
            descriptors.add(new ColumnFamilyDescriptor(name.getBytes(StandardCharsets.UTF_8), new ColumnFamilyOptions()));
        }
        List<ColumnFamilyHandle> opened = new ArrayList<>();
        // With both flags set, a fresh directory gets the database and every listed family, and an
        // existing database gains any family it lacks.
        DBOptions options = new DBOptions().setCreateIfMissing(true).setCreateMissingColumnFamilies(true);
        RocksDB db = RocksDB.open(options, dir.getAbsolutePath(), descriptors, opened);
        // Starting at 1 skips the default family's handle; with the 17 names, opened has 18
        // entries, so opened.get(1) is "preferences" and opened.get(17) is "runStatus".
        for (int i = 1; i < opened.size(); i++) {
            handles.put(COLUMN_FAMILIES[i - 1], opened.get(i));
        }
        // The count excludes the default family, so it logs 17 for the list above.
        log.info("RocksDB opened at {} with {} column families", dir.getAbsolutePath(), handles.size());
        return db;
    }

    /**
     * Taking the RocksDB bean makes each handle bean wait until the store is open.
     */
    private ColumnFamilyHandle handle(RocksDB rocksDB, String name) {
        // A name not in COLUMN_FAMILIES gives null.
        return handles.get(name);
    }

    @Bean
    public ObjectMapper rocksDBObjectMapper() {
        // Registers the Jackson modules found on the classpath, writes dates as text instead of
        // numeric timestamps, and ignores JSON properties the target class lacks, so stored
        // records with extra fields still read.
        return new ObjectMapper()
                .findAndRegisterModules()
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    /**
     * The bean name is the method name, and the other handle beans below follow the same pattern,
     * each passing its family name to handle.
     */
    @Bean
    public ColumnFamilyHandle preferencesColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "preferences");
    }

    @Bean
    public ColumnFamilyHandle usersColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "users");
    }

    @Bean
    public ColumnFamilyHandle apiKeysColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "apiKeys");
    }

    @Bean
    public ColumnFamilyHandle migrationPlanColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "migrationPlan");
    }

    @Bean
    public ColumnFamilyHandle conversionResultColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "conversionResult");
    }

    @Bean
    public ColumnFamilyHandle trinoConnectionsColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "trinoConnections");
    }

    @Bean
    public ColumnFamilyHandle hcfsConfigFilesColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "hcfsConfigFiles");
    }

    @Bean
    public ColumnFamilyHandle hcfsProfilesColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "hcfsProfiles");
    }

    @Bean
    public ColumnFamilyHandle kerberosCredentialsColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "kerberosCredentials");
    }

    @Bean
    public ColumnFamilyHandle scriptsColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "scripts");
    }

    @Bean
    public ColumnFamilyHandle configurationsColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "configurations");
    }

    @Bean
    public ColumnFamilyHandle sessionsColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "sessions");
    }

    @Bean
    public ColumnFamilyHandle connectionsColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "connections");
    }

    @Bean
    public ColumnFamilyHandle cmConnectionsColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "cmConnections");
    }

    @Bean
    public ColumnFamilyHandle datasetsColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "datasets");
    }

    @Bean
    public ColumnFamilyHandle jobsColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "jobs");
    }

    @Bean
    public ColumnFamilyHandle runStatusColumnFamily(RocksDB rocksDB) {
        return handle(rocksDB, "runStatus");
    }
}
