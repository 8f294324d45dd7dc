/*
 * Records the result of creating and probing a JDBC connection pool (HikariCP, DBCP2 or hybrid).
 * Results are built through the success factory from connection metadata or through a failure
 * factory from an exception or message. Callers can then add timing with withDuration and override
 * the URL and user with withConnectionInfo, both of which change this object. getSummary turns the
 * stored fields into one line of text.
 */
package com.wellerix.utils.hms.mirror.domain.dto;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.time.Duration;
import java.time.LocalDateTime;

import javax.sql.DataSource;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.dbcp2.PoolingDataSource;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PoolTestResult {

    private boolean success;
    /**
     * Without Builder.Default the builder would ignore this initializer and leave testedAt null
     * for builds that do not set it.
     */
    @lombok.Builder.Default
    private LocalDateTime testedAt = LocalDateTime.now();
    private Duration duration;

    // For failed pool creation
    private String errorMessage;
    private String stackTrace; // Full stack trace as string

    // Pool type information
    private PoolType poolType;

    // Database information from successful connections
    private String databaseProduct;
    private String databaseVersion;
    private String driverName;
    private String driverVersion;
    private String jdbcUrl;
    private String username;

    // Pool creation details
    private String poolStats;
    private String details;

    // Non-serializable references
    @lombok.ToString.Exclude
    private transient DataSource dataSource;

    /**
     * Metadata getters can throw SQLException. In that case the fallback result still reports
     * success but has no database fields and no poolStats, only a details message.
     */
    public static PoolTestResult success(DatabaseMetaData metadata, DataSource dataSource, PoolType poolType) {
        try {
            PoolTestResult result = PoolTestResult.builder()
                    .success(true)
                    .testedAt(LocalDateTime.now())
                    .poolType(poolType)
                    .databaseProduct(metadata.getDatabaseProductName())
                    .databaseVersion(metadata.getDatabaseProductVersion())
                    .driverName(metadata.getDriverName())
                    .driverVersion(metadata.getDriverVersion())
                    .jdbcUrl(metadata.getURL())
                    .username(metadata.getUserName())
                    .dataSource(dataSource)
                    .build();

            // Extract pool statistics based on pool type
            result.poolStats = extractPoolStats(dataSource, poolType);
            return result;
        } catch (SQLException e) {
            // Fallback if metadata retrieval fails
            return PoolTestResult.builder()
                    .success(true)
                    .testedAt(LocalDateTime.now())
                    .poolType(poolType)
                    .dataSource(dataSource)
                    .details("Pool created successfully but metadata unavailable: " + e.getMessage())
                    .build();
        }
    }

    /**
     * Formats the trace like a printed Java stack trace: the throwable's toString on the first
     * line, then one tab-indented "at" line for each frame of this throwable only.
     */
    public static PoolTestResult failure(Throwable throwable, PoolType poolType) {
        StringBuilder stackTrace = new StringBuilder();
        stackTrace.append(throwable.toString()).append("\n");

        for (StackTraceElement element : throwable.getStackTrace()) {
            stackTrace.append("\tat ").append(element.toString()).append("\n");
        }

        return PoolTestResult.builder()
                .success(false)
                .testedAt(LocalDateTime.now())
                .poolType(poolType)
                .errorMessage(throwable.getMessage())
                .stackTrace(stackTrace.toString())
                .build();
    }

    /**
     * Used when there is no throwable, so stackTrace stays null.
     */
    public static PoolTestResult failure(String errorMessage, PoolType poolType) {
        return PoolTestResult.builder()
                .success(false)
                .testedAt(LocalDateTime.now())
                .poolType(poolType)
                .errorMessage(errorMessage)
                .build();
    }

    /**
     * Returns Hikari MXBean counts only when both the enum and the runtime class agree. DBCP2 gets
     * a fixed message. HYBRID, a mismatched type, or any exception while reading stats (for
     * example, if the MXBean is not available) yields null, which getSummary then omits.
     */
    private static String extractPoolStats(DataSource dataSource, PoolType poolType) {
        try {
            if (poolType == PoolType.HIKARI && dataSource instanceof HikariDataSource) {
                HikariDataSource hikari = (HikariDataSource) dataSource;
                return String.format("Active: %d, Idle: %d, Total: %d, Waiting: %d",
                        hikari.getHikariPoolMXBean().getActiveConnections(),
                        hikari.getHikariPoolMXBean().getIdleConnections(),
                        hikari.getHikariPoolMXBean().getTotalConnections(),
                        hikari.getHikariPoolMXBean().getThreadsAwaitingConnection());
            } else if (poolType == PoolType.DBCP2 && dataSource instanceof PoolingDataSource) {
                return "Pool stats not available for DBCP2";
            }
        } catch (Exception e) {
            // Ignore - stats are optional
        }
        return null;
    }

    public PoolTestResult withDuration(LocalDateTime startTime) {
        // Measures from the caller's start time to testedAt, which was set when the result was
        // built. A start at 10:00:00 with testedAt at 10:00:02 gives PT2S, and a start later than
        // testedAt gives a negative duration.
        this.duration = Duration.between(startTime, this.testedAt);
        return this;
    }

    /**
     * Overwrites any URL and user taken from metadata, including with null.
     */
    public PoolTestResult withConnectionInfo(String url, String user) {
        this.jdbcUrl = url;
        this.username = user;
        return this;
    }

    /**
     * For example, DBCP2 success with no database product gives "Successfully created DBCP2 pool
     * (Pool stats not available for DBCP2)". A failure with a null errorMessage falls through to
     * the unknown-error text.
     */
    public String getSummary() {
        if (success) {
            StringBuilder summary = new StringBuilder();
            summary.append(String.format("Successfully created %s pool", poolType));
            if (databaseProduct != null) {
                summary.append(String.format(" for %s %s", databaseProduct, databaseVersion));
            }
            if (poolStats != null) {
                summary.append(String.format(" (%s)", poolStats));
            }
            return summary.toString();
        } else {
            if (errorMessage != null) {
                return String.format("%s pool creation failed: %s", poolType, errorMessage);
            }
            return String.format("%s pool creation failed with unknown error", poolType);
        }
    }

    /**
     * HYBRID has no stats branch in extractPoolStats, so its poolStats is always null.
     */
    public enum PoolType {
        HIKARI,
        DBCP2,
        HYBRID
    }
}
