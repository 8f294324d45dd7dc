package com.wellerix.utils.hms.mirror.service;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.BackupEngine;
import org.rocksdb.BackupEngineOptions;
import org.rocksdb.BackupInfo;
import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.Env;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Health and statistics of the RocksDB store from its own properties, and the backups kept by a
 * RocksDB backup engine in &lt;rocksdb.path&gt;-backups. A restore is pending while a file
 * "restore-pending" sits in that folder.
 */
@Slf4j
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class RocksDBManagementService {

    private final RocksDB rocksDB;
    private final List<ColumnFamilyHandle> families;
    private final Path backupDir;

    public RocksDBManagementService(RocksDB rocksDB, List<ColumnFamilyHandle> families,
                                    @Value("${hms-mirror.rocksdb.path:${user.home}/.hms-mirror/data}") String dbPath) {
        this.rocksDB = rocksDB;
        this.families = families;
        this.backupDir = Paths.get(dbPath + "-backups");
    }

    private long longProperty(String name) throws RocksDBException {
        return rocksDB.getLongProperty(name);
    }

    /**
     * A per-family property summed over the program's column families (the default family holds
     * no records).
     */
    private long familiesProperty(String name) throws RocksDBException {
        long sum = 0;
        for (ColumnFamilyHandle family : families) {
            sum += rocksDB.getLongProperty(family, name);
        }
        return sum;
    }

    /**
     * Healthy when the store answers a property read and reports no background errors.
     */
    public boolean isHealthy() {
        try {
            return longProperty("rocksdb.background-errors") == 0;
        } catch (RocksDBException e) {
            log.warn("RocksDB health check failed: {}", e.getMessage());
            return false;
        }
    }

    public Map<String, Long> getStorageSizes() throws RocksDBException {
        Map<String, Long> sizes = new HashMap<>();
        sizes.put("total_sst_files_size", familiesProperty("rocksdb.total-sst-files-size"));
        sizes.put("live_data_size", familiesProperty("rocksdb.estimate-live-data-size"));
        sizes.put("memtable_size", familiesProperty("rocksdb.size-all-mem-tables"));
        return sizes;
    }

    public Map<String, Object> getPerformanceMetrics() throws RocksDBException {
        Map<String, Object> metrics = new HashMap<>();
        metrics.put("estimated_keys", familiesProperty("rocksdb.estimate-num-keys"));
        metrics.put("background_errors", longProperty("rocksdb.background-errors"));
        metrics.put("running_compactions", longProperty("rocksdb.num-running-compactions"));
        metrics.put("running_flushes", longProperty("rocksdb.num-running-flushes"));
        return metrics;
    }

    public boolean isCompactionPending() throws RocksDBException {
        return familiesProperty("rocksdb.compaction-pending") > 0;
    }

    public Map<String, Object> getColumnFamilyStatistics(ColumnFamilyHandle handle) throws RocksDBException {
        Map<String, Object> stats = new HashMap<>();
        stats.put("estimate-num-keys", rocksDB.getLongProperty(handle, "rocksdb.estimate-num-keys"));
        stats.put("size-all-mem-tables", rocksDB.getLongProperty(handle, "rocksdb.size-all-mem-tables"));
        stats.put("num-files-at-level0", rocksDB.getProperty(handle, "rocksdb.num-files-at-level0"));
        return stats;
    }

    /**
     * The backups, newest first: name, created (epoch millis), size and formatted_size.
     */
    public Map<String, Object> listBackups() throws RocksDBException {
        List<Map<String, Object>> backups = new ArrayList<>();
        if (Files.isDirectory(backupDir)) {
            try (BackupEngineOptions options = new BackupEngineOptions(backupDir.toString());
                 BackupEngine engine = BackupEngine.open(Env.getDefault(), options)) {
                for (BackupInfo info : engine.getBackupInfo()) {
                    Map<String, Object> backup = new LinkedHashMap<>();
                    backup.put("name", "backup-" + info.backupId());
                    backup.put("created", info.timestamp() * 1000L);
                    backup.put("size", info.size());
                    backup.put("formatted_size", formatBytes(info.size()));
                    backups.add(backup);
                }
            }
        }
        backups.sort(Comparator.comparing((Map<String, Object> backup) -> (Long) backup.get("created")).reversed());
        Map<String, Object> result = new HashMap<>();
        result.put("backups", backups);
        result.put("directory", backupDir.toString());
        return result;
    }

    public Map<String, Object> getPendingRestoreStatus() {
        Map<String, Object> status = new HashMap<>();
        File marker = backupDir.resolve("restore-pending").toFile();
        status.put("pending_restore", marker.isFile());
        return status;
    }

    private static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format("%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }
}
