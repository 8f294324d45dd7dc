/*
 * Builds one SystemStatus snapshot per call by probing JVM runtime beans, an optional chat CLI
 * manager, stored TLS preferences against the startup SSL property, and an optional RocksDB
 * management service with its column family handles. getSystemStatus calls one private gatherer
 * per section, then derives an overall status string from the SSL and RocksDB results. Every
 * collaborator is optional, so each gatherer falls back to a disabled or zero-valued section when
 * its bean is absent. Several gatherers catch exceptions, so one failing probe does not abort the
 * report. Nothing is cached: each call re-reads the runtime and the services, and shared helpers
 * turn byte counts and durations into display strings.
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.chat.ClaudeCliManager;
import com.wellerix.utils.hms.mirror.domain.preferences.TlsPreferences;
import com.wellerix.utils.hms.mirror.domain.support.SystemStatus;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Service for gathering system status information including JVM, LLM, SSL, managed certificates and RocksDB.
 */
@Service
@Slf4j
public class SystemStatusService {

    // All dependencies are optional
    private final Optional<ClaudeCliManager> claudeCliManager;
    /**
     * Each Optional below is empty when its bean is not defined. The eight column family handles
     * are used only to list per-family statistics under fixed display names.
     */
    private final Optional<TlsPreferencesService> tlsPreferencesService;
    private final Optional<RocksDBManagementService> rocksDBManagementService;
    private final Optional<RocksDB> rocksDB;
    private final Optional<ColumnFamilyHandle> configurationsColumnFamily;
    private final Optional<ColumnFamilyHandle> sessionsColumnFamily;
    private final Optional<ColumnFamilyHandle> connectionsColumnFamily;
    private final Optional<ColumnFamilyHandle> datasetsColumnFamily;
    private final Optional<ColumnFamilyHandle> jobsColumnFamily;
    private final Optional<ColumnFamilyHandle> conversionResultColumnFamily;
    private final Optional<ColumnFamilyHandle> runStatusColumnFamily;
    private final Optional<ColumnFamilyHandle> preferencesColumnFamily;

    /**
     * Injected once when the bean is created and then compared with the stored TLS preference.
     * Changing the preference without a restart therefore leaves the two out of step, and the SSL
     * section stays unhealthy.
     */
    @Value("${server.ssl.enabled:false}")
    private boolean sslEnabled;

    @Value("${server.ssl.client-auth:none}")
    private String sslClientAuth;

    @Value("${server.port:8080}")
    private int serverPort;

    /**
     * Empty by default; an empty or null path is reported as no keystore.
     */
    @Value("${server.ssl.key-store:}")
    private String sslKeystorePath;

    /**
     * Gates both the RocksDB section and whether that section's health can degrade the overall
     * status.
     */
    @Value("${hms-mirror.rocksdb.enabled:false}")
    private boolean rocksDbEnabled;

    @Value("${hms-mirror.rocksdb.path:${user.home}/.hms-mirror/data}")
    private String rocksDBPath;

    @Autowired
    public SystemStatusService(
            @Autowired(required = false) ClaudeCliManager claudeCliManager,
            @Autowired(required = false) TlsPreferencesService tlsPreferencesService,
            @Autowired(required = false) RocksDBManagementService rocksDBManagementService,
            @Autowired(required = false) RocksDB rocksDB,
            @Autowired(required = false) @Qualifier("configurationsColumnFamily") ColumnFamilyHandle configurationsColumnFamily,
            @Autowired(required = false) @Qualifier("sessionsColumnFamily") ColumnFamilyHandle sessionsColumnFamily,
            @Autowired(required = false) @Qualifier("connectionsColumnFamily") ColumnFamilyHandle connectionsColumnFamily,
            @Autowired(required = false) @Qualifier("datasetsColumnFamily") ColumnFamilyHandle datasetsColumnFamily,
            @Autowired(required = false) @Qualifier("jobsColumnFamily") ColumnFamilyHandle jobsColumnFamily,
            @Autowired(required = false) @Qualifier("conversionResultColumnFamily") ColumnFamilyHandle conversionResultColumnFamily,
            @Autowired(required = false) @Qualifier("runStatusColumnFamily") ColumnFamilyHandle runStatusColumnFamily,
            @Autowired(required = false) @Qualifier("preferencesColumnFamily") ColumnFamilyHandle preferencesColumnFamily
    ) {
        // With required=false, Spring passes null for a missing bean. ofNullable turns that null
        // into an empty Optional, so the gatherers can use map and isEmpty instead of null checks.
        this.claudeCliManager = Optional.ofNullable(claudeCliManager);
        this.tlsPreferencesService = Optional.ofNullable(tlsPreferencesService);
        this.rocksDBManagementService = Optional.ofNullable(rocksDBManagementService);
        this.rocksDB = Optional.ofNullable(rocksDB);
        this.configurationsColumnFamily = Optional.ofNullable(configurationsColumnFamily);
        this.sessionsColumnFamily = Optional.ofNullable(sessionsColumnFamily);
        this.connectionsColumnFamily = Optional.ofNullable(connectionsColumnFamily);
        this.datasetsColumnFamily = Optional.ofNullable(datasetsColumnFamily);
        this.jobsColumnFamily = Optional.ofNullable(jobsColumnFamily);
        this.conversionResultColumnFamily = Optional.ofNullable(conversionResultColumnFamily);
        this.runStatusColumnFamily = Optional.ofNullable(runStatusColumnFamily);
        this.preferencesColumnFamily = Optional.ofNullable(preferencesColumnFamily);
    }

    /**
     * Gets a comprehensive system status report.
     */
    public SystemStatus getSystemStatus() {
        log.debug("Gathering system status...");

        SystemStatus.JvmStatus jvmStatus = getJvmStatus();
        SystemStatus.LlmStatus llmStatus = getLlmStatus();
        SystemStatus.SslStatus sslStatus = getSslStatus();

        // Get RocksDB status
        SystemStatus.RocksDBStatus rocksDBStatus = getRocksDBStatus();

        // Calculate overall health
        boolean overallHealthy = jvmStatus.isHealthy();
        // The healthy flag comes only from the JVM section, which getJvmStatus always reports as
        // healthy. TLS and RocksDB problems surface only through this status string, which is
        // either UP or DEGRADED.
        String overallStatus = "UP";
        
        // RocksDB is optional - if enabled but unhealthy, mark as DEGRADED
        if (rocksDbEnabled && (rocksDBStatus == null || !rocksDBStatus.isHealthy())) {
            // Reached when the property is on but the section is unhealthy, for example when the
            // management service bean is missing. getRocksDBStatus then returns DISABLED with
            // healthy false, which still degrades here. With the property off, a DISABLED section
            // never degrades.
            overallStatus = "DEGRADED";
        }
        // A mismatch between the stored TLS preference and the startup SSL flag degrades the
        // status even when RocksDB is fine.
        if (!sslStatus.isHealthy()) {
            overallStatus = "DEGRADED";
        }

        // Get managed certificates status
        SystemStatus.ManagedCertificatesStatus managedCertsStatus = getManagedCertificatesStatus();

        // The timestamp uses the JVM default zone, as do the backup times below.
        return SystemStatus.builder()
                .healthy(overallHealthy)
                .status(overallStatus)
                .timestamp(LocalDateTime.now())
                .jvm(jvmStatus)
                .llm(llmStatus)
                .ssl(sslStatus)
                .managedCertificates(managedCertsStatus)
                .rocksDb(rocksDBStatus)
                .build();
    }

    /**
     * Gets JVM memory, uptime and garbage collector statistics.
     */
    private SystemStatus.JvmStatus getJvmStatus() {
        Runtime runtime = Runtime.getRuntime();
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        ManagementFactory.getMemoryMXBean();

        // maxMemory is the heap limit the JVM will try to use, totalMemory is what is currently
        // reserved, and freeMemory is the unused part of that reservation. Used memory is
        // therefore reserved minus free, not max minus free.
        long maxMemory = runtime.maxMemory();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long usedMemory = totalMemory - freeMemory;

        // Casting to double avoids integer division. For example, 256 MiB used of a 1024 MiB max
        // gives 25.0, and the builder below rounds to two decimals via round(x*100)/100.
        double memoryUsagePercent = (usedMemory / (double) maxMemory) * 100;

        // Get uptime
        long uptimeMs = runtimeMXBean.getUptime();

        // Get garbage collectors
        List<SystemStatus.GcInfo> gcInfos = new ArrayList<>();
        // One entry per collector the JVM exposes. Counts and times are cumulative since startup,
        // and a collector may report -1 when a value is undefined.
        for (GarbageCollectorMXBean gcBean : ManagementFactory.getGarbageCollectorMXBeans()) {
            gcInfos.add(SystemStatus.GcInfo.builder()
                    .name(gcBean.getName())
                    .collectionCount(gcBean.getCollectionCount())
                    .collectionTimeMs(gcBean.getCollectionTime())
                    .memoryPoolNames(Arrays.asList(gcBean.getMemoryPoolNames()))
                    .build());
        }

        // healthy is fixed to true: memory usage is reported, but no threshold is applied to it.
        return SystemStatus.JvmStatus.builder()
                .healthy(true)
                .maxMemory(maxMemory)
                .maxMemoryFormatted(formatBytes(maxMemory))
                .totalMemory(totalMemory)
                .totalMemoryFormatted(formatBytes(totalMemory))
                .freeMemory(freeMemory)
                .freeMemoryFormatted(formatBytes(freeMemory))
                .usedMemory(usedMemory)
                .usedMemoryFormatted(formatBytes(usedMemory))
                .memoryUsagePercent(Math.round(memoryUsagePercent * 100.0) / 100.0)
                .availableProcessors(runtime.availableProcessors())
                .uptimeMs(uptimeMs)
                .uptimeFormatted(formatDuration(uptimeMs))
                .javaVersion(System.getProperty("java.version"))
                .javaVendor(System.getProperty("java.vendor"))
                .jvmName(runtimeMXBean.getVmName())
                .jvmArguments(runtimeMXBean.getInputArguments())
                .garbageCollectors(gcInfos)
                .build();
    }

    /**
     * Gets Claude chat integration status.
     */
    private SystemStatus.LlmStatus getLlmStatus() {
        // A present manager always yields enabled true, and configured and ready both mirror CLI
        // availability, so the two never differ. A null or blank model is shown as default.
        return claudeCliManager.map(cli -> {
            boolean available = cli.isCliAvailable();
            String model = cli.getModel();
            return SystemStatus.LlmStatus.builder()
                    .enabled(true)
                    .configured(available)
                    .ready(available)
                    .activeProvider("Claude Agent")
                    .activeModel(model != null && !model.isBlank() ? model : "default")
                    .build();
        }).orElse(
            SystemStatus.LlmStatus.builder()
                .enabled(false)
                .configured(false)
                .ready(false)
                .build()
        );
    }

    /**
     * Gets SSL/TLS configuration status.
     */
    private SystemStatus.SslStatus getSslStatus() {
        // Check if TLS is enabled in stored preferences (what user configured)
        boolean sslConfigured = tlsPreferencesService.map(service -> {
            // Any exception from reading preferences counts as TLS not configured. If the server
            // started with SSL on, that failure shows as a conflict rather than as an error.
            try {
                Optional<com.wellerix.utils.hms.mirror.domain.preferences.TlsPreferences> prefsOpt = 
                    service.getPreferences();
                return prefsOpt.isPresent() && prefsOpt.get().isEnabled();
            } catch (Exception e) {
                return false;
            }
        }).orElse(false);
        
        // Check if TLS is actually active (runtime state - server.ssl.enabled at startup)
        boolean sslActive = sslEnabled;
        
        // Detect conflict between configured and active TLS
        boolean healthy = sslConfigured == sslActive;
        // Example: preference enabled true with server.ssl.enabled false gives healthy false and
        // the first reason. Both true or both false gives healthy true and a null reason.
        String conflictReason = null;
        
        if (sslConfigured && !sslActive) {
            conflictReason = "TLS is configured but not active at runtime. " +
                    "Server was started without SSL enabled (server.ssl.enabled=false)";
        } else if (!sslConfigured && sslActive) {
            conflictReason = "TLS is active at runtime but not configured in preferences. " +
                    "Server was started with SSL enabled (server.ssl.enabled=true)";
        }

        // protocol is a fixed label shown whenever SSL is active; it is not read from the running
        // connector. keystorePath is hidden when SSL is inactive or the path is empty.
        return SystemStatus.SslStatus.builder()
                .configured(sslConfigured)
                .active(sslActive)
                .healthy(healthy)
                .conflictReason(conflictReason)
                .protocol(sslActive ? "TLSv1.2/TLSv1.3" : null)
                .port(serverPort)
                .keystorePath(sslActive && sslKeystorePath != null && !sslKeystorePath.isEmpty() ? 
                        sslKeystorePath : null)
                .build();
    }

    /**
     * Gets managed certificates status.
     */
    private SystemStatus.ManagedCertificatesStatus getManagedCertificatesStatus() {
        // Without a TLS preferences service, the orElse result sets only totalCertificates, to 0.
        return tlsPreferencesService.map(service -> {
            try {
                Optional<com.wellerix.utils.hms.mirror.domain.preferences.TlsPreferences> prefsOpt = 
                    service.getPreferences();
                
                // The total is the sum of these counters: 1 when the generated flag is set,
                // otherwise 0.
                int caCerts = 0;
                int serverCerts = 0;
                String certDir = null;
                
                if (prefsOpt.isPresent()) {
                    com.wellerix.utils.hms.mirror.domain.preferences.TlsPreferences prefs = prefsOpt.get();
                    
                    // Check if server certificate exists; only its presence is reported
                    if (prefs.isCertificateGenerated()) {
                        serverCerts = 1;
                    }
                    
                    // The directory is reported only when preferences exist. If getTlsDir throws,
                    // the catch below replaces the whole result and drops the counts already
                    // computed.
                    certDir = service.getTlsDir().toString();
                }
                
                return SystemStatus.ManagedCertificatesStatus.builder()
                        .totalCertificates(caCerts + serverCerts)
                        .caCertificates(caCerts)
                        .serverCertificates(serverCerts)
                        .clientCertificates(0)
                        .certificateDirectory(certDir)
                        .build();
            } catch (Exception e) {
                log.warn("Failed to get managed certificates status", e);
                // On failure, only totalCertificates is set; the warning keeps the stack trace.
                return SystemStatus.ManagedCertificatesStatus.builder()
                        .totalCertificates(0)
                        .build();
            }
        }).orElse(
            SystemStatus.ManagedCertificatesStatus.builder()
                    .totalCertificates(0)
                    .build()
        );
    }

    /**
     * Gets RocksDB database status including statistics and backup information.
     * Returns a DISABLED status if RocksDB is disabled or its management service is unavailable.
     */
    private SystemStatus.RocksDBStatus getRocksDBStatus() {
        // A disabled store returns before any database call. healthy is false here, which
        // getSystemStatus treats as degradation only when the property is on.
        if (!rocksDbEnabled || rocksDBManagementService.isEmpty()) {
            return SystemStatus.RocksDBStatus.builder()
                    .enabled(false)
                    .healthy(false)
                    .status("DISABLED")
                    .build();
        }

        // get cannot fail here, because an empty service already returned above.
        RocksDBManagementService service = rocksDBManagementService.get();

        // The outer try handles failures of isHealthy and of the Number casts below. Each optional
        // probe has its own try, so a failure there leaves its default empty map or false in
        // place.
        try {
            // Check basic health
            boolean healthy = service.isHealthy();

            // Get storage sizes
            Map<String, Long> sizes = new HashMap<>();
            // On failure, the empty map remains, so the size fields below become null bytes with 0
            // B as text.
            try {
                sizes = service.getStorageSizes();
            } catch (Exception e) {
                log.debug("Could not get storage sizes: {}", e.getMessage());
            }

            // Get performance metrics
            Map<String, Object> perfMetrics = new HashMap<>();
            try {
                perfMetrics = service.getPerformanceMetrics();
            } catch (Exception e) {
                log.debug("Could not get performance metrics: {}", e.getMessage());
            }

            // Check compaction status
            boolean compactionPending = false;
            try {
                compactionPending = service.isCompactionPending();
            } catch (Exception e) {
                log.debug("Could not check compaction status: {}", e.getMessage());
            }

            // Get column family statistics
            List<SystemStatus.ColumnFamilyStatus> cfStatuses = getColumnFamilyStatuses(service);

            // Get backup information
            SystemStatus.BackupInfo backupInfo = getBackupInfo(service);

            // Missing keys are handled unevenly. totalSizeBytes and liveDataSizeBytes become null
            // while their formatted text becomes 0 B, estimatedKeys becomes null, and
            // backgroundErrors becomes 0. Metric values are cast to Number, so a value of another
            // type throws and ends in the ERROR branch.
            return SystemStatus.RocksDBStatus.builder()
                    .enabled(true)
                    .healthy(healthy)
                    .status(healthy ? "UP" : "DOWN")
                    .totalSizeBytes(sizes.get("total_sst_files_size"))
                    .totalSizeFormatted(formatBytes(sizes.getOrDefault("total_sst_files_size", 0L)))
                    .liveDataSizeBytes(sizes.get("live_data_size"))
                    .liveDataSizeFormatted(formatBytes(sizes.getOrDefault("live_data_size", 0L)))
                    .estimatedKeys(perfMetrics.get("estimated_keys") != null ? 
                        ((Number) perfMetrics.get("estimated_keys")).longValue() : null)
                    .compactionPending(compactionPending)
                    .backgroundErrors(perfMetrics.get("background_errors") != null ?
                        ((Number) perfMetrics.get("background_errors")).longValue() : 0L)
                    .columnFamilies(cfStatuses)
                    .backupInfo(backupInfo)
                    .build();

        } catch (Exception e) {
            log.error("Error getting RocksDB status: {}", e.getMessage(), e);
            // ERROR keeps enabled true and healthy false, so an enabled store that throws degrades
            // the overall status.
            return SystemStatus.RocksDBStatus.builder()
                    .enabled(true)
                    .healthy(false)
                    .status("ERROR")
                    .build();
        }
    }

    /**
     * Gets status for all column families.
     */
    private List<SystemStatus.ColumnFamilyStatus> getColumnFamilyStatuses(RocksDBManagementService service) {
        List<SystemStatus.ColumnFamilyStatus> statuses = new ArrayList<>();
        // A HashMap keyed by display name. The resulting list follows its iteration order, not the
        // order of the puts below, and only present handles appear.
        Map<String, ColumnFamilyHandle> handleMap = new HashMap<>();
        
        // Collect present column family handles
        configurationsColumnFamily.ifPresent(h -> handleMap.put("configurations", h));
        sessionsColumnFamily.ifPresent(h -> handleMap.put("sessions", h));
        connectionsColumnFamily.ifPresent(h -> handleMap.put("connections", h));
        datasetsColumnFamily.ifPresent(h -> handleMap.put("datasets", h));
        jobsColumnFamily.ifPresent(h -> handleMap.put("jobs", h));
        conversionResultColumnFamily.ifPresent(h -> handleMap.put("conversionResult", h));
        runStatusColumnFamily.ifPresent(h -> handleMap.put("runStatus", h));
        preferencesColumnFamily.ifPresent(h -> handleMap.put("preferences", h));

        for (Map.Entry<String, ColumnFamilyHandle> entry : handleMap.entrySet()) {
            try {
                // Each family is probed separately, so one failure costs only that entry.
                Map<String, Object> cfStats = service.getColumnFamilyStatistics(entry.getValue());
                
                Long estimatedKeys = null;
                Long sizeBytes = null;
                Integer level0Files = null;
                
                // Values go through toString and parse, so both numeric and string statistics
                // work. A non-numeric value throws NumberFormatException, and the catch then keeps
                // an entry holding only the name.
                if (cfStats.get("estimate-num-keys") != null) {
                    estimatedKeys = Long.parseLong(cfStats.get("estimate-num-keys").toString());
                }
                if (cfStats.get("size-all-mem-tables") != null) {
                    // sizeBytes holds the memtable size statistic, not the on-disk size; when it
                    // is absent, the text shows N/A.
                    sizeBytes = Long.parseLong(cfStats.get("size-all-mem-tables").toString());
                }
                if (cfStats.get("num-files-at-level0") != null) {
                    level0Files = Integer.parseInt(cfStats.get("num-files-at-level0").toString());
                }

                statuses.add(SystemStatus.ColumnFamilyStatus.builder()
                        .name(entry.getKey())
                        .estimatedKeys(estimatedKeys)
                        .sizeBytes(sizeBytes)
                        .sizeFormatted(sizeBytes != null ? formatBytes(sizeBytes) : "N/A")
                        .level0Files(level0Files)
                        .build());
            } catch (Exception e) {
                log.debug("Could not get stats for column family: {}", entry.getKey());
                statuses.add(SystemStatus.ColumnFamilyStatus.builder()
                        .name(entry.getKey())
                        .build());
            }
        }

        return statuses;
    }

    /**
     * Gets backup information from RocksDB.
     */
    private SystemStatus.BackupInfo getBackupInfo(RocksDBManagementService service) {
        try {
            // Expects a list under the backups key. The cast is unchecked, so a wrong element type
            // fails only when an element is read.
            Map<String, Object> backups = service.listBackups();
            List<Map<String, Object>> backupList = (List<Map<String, Object>>) backups.get("backups");
            
            // A missing backups key counts as zero backups rather than as an error.
            int backupCount = backupList != null ? backupList.size() : 0;
            LocalDateTime lastBackupTime = null;
            String lastBackupName = null;
            String lastBackupSize = null;
            String timeSinceLastBackup = null;

            if (backupList != null && !backupList.isEmpty()) {
                // The first list entry is taken as the latest backup, and its name and formatted
                // size are read as strings.
                Map<String, Object> latestBackup = backupList.get(0);
                lastBackupName = (String) latestBackup.get("name");
                lastBackupSize = (String) latestBackup.get("formatted_size");
                
                // created must be a Long of epoch milliseconds. Any other type throws
                // ClassCastException, and the catch then reduces the result to backupCount 0.
                Long createdMs = (Long) latestBackup.get("created");
                if (createdMs != null) {
                    // Converted with the system default zone, so it compares directly with
                    // LocalDateTime.now in formatTimeSince.
                    lastBackupTime = LocalDateTime.ofInstant(
                        Instant.ofEpochMilli(createdMs), 
                        ZoneId.systemDefault()
                    );
                    timeSinceLastBackup = formatTimeSince(lastBackupTime);
                }
            }

            // Check for pending restore
            Map<String, Object> pendingRestore = service.getPendingRestoreStatus();
            // Only Boolean TRUE counts as pending: a missing key or the string true gives false.
            boolean hasPendingRestore = Boolean.TRUE.equals(pendingRestore.get("pending_restore"));

            return SystemStatus.BackupInfo.builder()
                    .backupCount(backupCount)
                    .lastBackupTime(lastBackupTime)
                    .timeSinceLastBackup(timeSinceLastBackup)
                    .lastBackupName(lastBackupName)
                    .lastBackupSize(lastBackupSize)
                    .pendingRestore(hasPendingRestore)
                    .build();

        } catch (Exception e) {
            log.warn("Failed to get backup info", e);
            return SystemStatus.BackupInfo.builder()
                    .backupCount(0)
                    .build();
        }
    }

    /**
     * Formats bytes to human-readable format.
     */
    private String formatBytes(long bytes) {
        // Values below 1024, negatives included, print as whole bytes, for example 1023 B.
        if (bytes < 1024) return bytes + " B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unitIndex = 0;
        double size = bytes;
        // Divides by 1024 until the size is below 1024 or TB is reached. For example, 1536 becomes
        // 1.50 KB and 5 GiB becomes 5.00 GB, while anything at or above 1024 TB stays in TB.
        while (size >= 1024 && unitIndex < units.length - 1) {
            size /= 1024;
            unitIndex++;
        }
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f %s", size, units[unitIndex]);
    }

    /**
     * Formats duration in milliseconds to human-readable format.
     */
    private String formatDuration(long ms) {
        // Hours are not wrapped into days, so 26 hours reads 26h 0m 0s; minutes and seconds are
        // remainders. Example: 3,725,000 ms gives 1h 2m 5s, and 59,999 ms gives 59s because each
        // unit truncates.
        long hours = TimeUnit.MILLISECONDS.toHours(ms);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms) % 60;
        
        if (hours > 0) {
            return String.format("%dh %dm %ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%ds", seconds);
        }
    }

    /**
     * Formats time since a past date to human-readable format.
     */
    private String formatTimeSince(LocalDateTime dateTime) {
        LocalDateTime now = LocalDateTime.now();
        // Each between call truncates, and the first nonzero unit wins. 90 minutes gives 1 hour
        // ago, and 25 hours gives 1 day ago. Under a minute gives just now, as does a future time,
        // whose counts are negative.
        long days = java.time.temporal.ChronoUnit.DAYS.between(dateTime, now);
        long hours = java.time.temporal.ChronoUnit.HOURS.between(dateTime, now) % 24;
        long minutes = java.time.temporal.ChronoUnit.MINUTES.between(dateTime, now) % 60;

        if (days > 0) {
            return days + " day" + (days != 1 ? "s" : "") + " ago";
        } else if (hours > 0) {
            return hours + " hour" + (hours != 1 ? "s" : "") + " ago";
        } else if (minutes > 0) {
            return minutes + " minute" + (minutes != 1 ? "s" : "") + " ago";
        } else {
            return "just now";
        }
    }
}
