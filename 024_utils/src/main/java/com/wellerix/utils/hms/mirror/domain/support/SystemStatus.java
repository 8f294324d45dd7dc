/*
 * Defines a serializable, JSON-mapped snapshot of system health: a top-level record holds overall
 * flags, a timestamp and one nested record each for the JVM, LLM, SSL, managed certificates and
 * RocksDB. The RocksDB record nests further records for column families and backups. Lombok
 * generates accessors, equals, hashCode, toString and a builder for every class, so a snapshot can
 * be assembled with nested builders and handed to Jackson, whose JSON field names follow these
 * fields. No class computes or validates anything; every derived value, such as a formatted size
 * or a health flag, is set by whoever builds the object.
 */
package com.wellerix.utils.hms.mirror.domain.support;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Comprehensive system status information.
 * Includes JVM metrics, LLM status, SSL configuration, managed certificates and RocksDB status.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "Comprehensive system health status")
public class SystemStatus implements Serializable {

    /**
     * Primitive flag, so a builder that never sets it leaves it false rather than null; nothing
     * here derives it from the nested statuses.
     */
    @Schema(description = "Overall system health")
    private boolean healthy;

    /**
     * Any string is accepted; the UP, DOWN and DEGRADED values are not enforced by a type.
     */
    @Schema(description = "Overall system status (UP, DOWN, DEGRADED)")
    private String status;

    /**
     * Jackson writes this as a string with no zone, to whole seconds, dropping any fraction, and
     * needs the same pattern to read it back.
     */
    @Schema(description = "Status check timestamp")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime timestamp;

    @Schema(description = "JVM memory and runtime information")
    private JvmStatus jvm;

    @Schema(description = "LLM (Large Language Model) status")
    private LlmStatus llm;

    @Schema(description = "SSL/TLS configuration status")
    private SslStatus ssl;

    @Schema(description = "Managed certificates status")
    private ManagedCertificatesStatus managedCertificates;

    @Schema(description = "RocksDB storage status")
    private RocksDBStatus rocksDb;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @Schema(description = "JVM memory and runtime status")
    public static class JvmStatus implements Serializable {

        @Schema(description = "JVM status is healthy")
        private boolean healthy;

        /**
         * Each byte count and its formatted string are separate fields that the filling code must
         * keep consistent; for example, a maxMemory set without maxMemoryFormatted serializes the
         * string as null.
         */
        @Schema(description = "Maximum heap memory in bytes")
        private long maxMemory;

        @Schema(description = "Maximum heap memory formatted (e.g., '2.0 GB')")
        private String maxMemoryFormatted;

        @Schema(description = "Total allocated heap memory in bytes")
        private long totalMemory;

        @Schema(description = "Total allocated heap memory formatted")
        private String totalMemoryFormatted;

        @Schema(description = "Free heap memory in bytes")
        private long freeMemory;

        @Schema(description = "Free heap memory formatted")
        private String freeMemoryFormatted;

        @Schema(description = "Used heap memory in bytes")
        private long usedMemory;

        @Schema(description = "Used heap memory formatted")
        private String usedMemoryFormatted;

        /**
         * Stored as given; the class neither computes it from usedMemory and maxMemory nor fixes
         * its scale.
         */
        @Schema(description = "Memory usage percentage")
        private double memoryUsagePercent;

        @Schema(description = "Available processors")
        private int availableProcessors;

        /**
         * Paired with uptimeFormatted in the same way as the memory fields, with nothing tying the
         * two together.
         */
        @Schema(description = "JVM uptime in milliseconds")
        private long uptimeMs;

        @Schema(description = "JVM uptime formatted (e.g., '2h 30m 15s')")
        private String uptimeFormatted;

        @Schema(description = "Java version")
        private String javaVersion;

        @Schema(description = "Java vendor")
        private String javaVendor;

        @Schema(description = "JVM name")
        private String jvmName;

        /**
         * Null when the builder leaves it unset, since no default list is given.
         */
        @Schema(description = "JVM input arguments (startup flags)")
        private List<String> jvmArguments;

        @Schema(description = "Garbage collector information")
        private List<GcInfo> garbageCollectors;
    }

    /**
     * Serializable so that a JvmStatus holding a list of these can itself be serialized with Java
     * serialization.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @Schema(description = "Garbage collector information")
    public static class GcInfo implements Serializable {

        @Schema(description = "GC name")
        private String name;

        @Schema(description = "Number of collections")
        private long collectionCount;

        @Schema(description = "Total collection time in milliseconds")
        private long collectionTimeMs;

        @Schema(description = "Memory pools managed by this GC")
        private List<String> memoryPoolNames;
    }

    /**
     * The three flags are independent primitives, so a status with enabled false can still report
     * configured or ready as true; nothing here orders or checks them.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @Schema(description = "LLM service status")
    public static class LlmStatus implements Serializable {

        @Schema(description = "LLM feature is enabled")
        private boolean enabled;

        @Schema(description = "LLM is configured with an active model")
        private boolean configured;

        @Schema(description = "LLM provider is ready/accessible")
        private boolean ready;

        @Schema(description = "Active AI agent provider (e.g., Claude Agent)")
        private String activeProvider;

        @Schema(description = "Active model name")
        private String activeModel;
    }

    /**
     * The healthy flag is stored, not computed from configured and active, so it matches them only
     * if the builder sets it that way.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @Schema(description = "SSL/TLS configuration status")
    public static class SslStatus implements Serializable {

        @Schema(description = "SSL is configured in preferences")
        private boolean configured;

        @Schema(description = "SSL is actually active at runtime (server.ssl.enabled=true)")
        private boolean active;

        @Schema(description = "SSL section is healthy (configured == active)")
        private boolean healthy;

        @Schema(description = "Reason for configuration conflict if any")
        private String conflictReason;

        @Schema(description = "SSL protocol (e.g., TLSv1.3)")
        private String protocol;

        /**
         * Primitive int, so an unset port reads as 0.
         */
        @Schema(description = "Server port")
        private int port;

        @Schema(description = "Keystore path if configured")
        private String keystorePath;

        /**
         * Same seconds-precision format as the top-level timestamp; null when no expiration is
         * supplied, since the builder sets no default.
         */
        @Schema(description = "Certificate expiration date if available")
        @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
        private LocalDateTime certificateExpiration;
    }

    /**
     * The counts are independent fields; the class does not require the three kinds to add up to
     * totalCertificates.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @Schema(description = "Managed certificates status")
    public static class ManagedCertificatesStatus implements Serializable {

        @Schema(description = "Total number of managed certificates")
        private int totalCertificates;

        @Schema(description = "Number of CA certificates")
        private int caCertificates;

        @Schema(description = "Number of server certificates")
        private int serverCertificates;

        @Schema(description = "Number of client certificates")
        private int clientCertificates;

        @Schema(description = "Certificate authority directory path")
        private String certificateDirectory;
    }

    /**
     * Sizes, key counts and error counts use a wrapper Long, so they can be null to mean not
     * reported, unlike the primitive flags, which default to false.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @Schema(description = "RocksDB storage status")
    public static class RocksDBStatus implements Serializable {

        @Schema(description = "RocksDB is enabled")
        private boolean enabled;

        @Schema(description = "RocksDB is healthy")
        private boolean healthy;

        @Schema(description = "RocksDB status (UP, DOWN)")
        private String status;

        /**
         * The formatted sibling is filled separately, so a null byte count does not force a null
         * string or the reverse.
         */
        @Schema(description = "Total storage size in bytes")
        private Long totalSizeBytes;

        @Schema(description = "Total storage size formatted")
        private String totalSizeFormatted;

        @Schema(description = "Live data size in bytes")
        private Long liveDataSizeBytes;

        @Schema(description = "Live data size formatted")
        private String liveDataSizeFormatted;

        @Schema(description = "Estimated number of keys")
        private Long estimatedKeys;

        /**
         * Primitive, so it reads false both when no compaction is pending and when the value was
         * never set.
         */
        @Schema(description = "Compaction is pending")
        private boolean compactionPending;

        @Schema(description = "Background errors count")
        private Long backgroundErrors;

        @Schema(description = "Column family statistics")
        private List<ColumnFamilyStatus> columnFamilies;

        @Schema(description = "Backup information")
        private BackupInfo backupInfo;
    }

    /**
     * Every numeric field is a wrapper, so a column family may report only its name and leave the
     * counts null; level0Files uses Integer rather than Long.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @Schema(description = "RocksDB column family status")
    public static class ColumnFamilyStatus implements Serializable {

        @Schema(description = "Column family name")
        private String name;

        @Schema(description = "Estimated number of keys")
        private Long estimatedKeys;

        @Schema(description = "Size in bytes (approximate)")
        private Long sizeBytes;

        @Schema(description = "Size formatted")
        private String sizeFormatted;

        @Schema(description = "Number of SST files at level 0")
        private Integer level0Files;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @Schema(description = "RocksDB backup information")
    public static class BackupInfo implements Serializable {

        /**
         * Primitive, so it reads 0 when unset, while lastBackupTime and the strings stay null;
         * zero backups and an unknown count look the same here.
         */
        @Schema(description = "Number of available backups")
        private int backupCount;

        @Schema(description = "Last backup timestamp")
        @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
        private LocalDateTime lastBackupTime;

        /**
         * A ready-made display string that is not recomputed from lastBackupTime, so it reflects
         * the moment the snapshot was built.
         */
        @Schema(description = "Time since last backup formatted (e.g., '2 days ago')")
        private String timeSinceLastBackup;

        @Schema(description = "Last backup name")
        private String lastBackupName;

        @Schema(description = "Last backup size formatted")
        private String lastBackupSize;

        /**
         * Defaults to false when the builder leaves it unset.
         */
        @Schema(description = "Pending restore exists")
        private boolean pendingRestore;
    }
}
