package com.wellerix.utils.hms.mirror.domain;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.Duration;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Associates a job with a report it produced, tracking runtime execution details.
 * 
 * Entries are identified by a composite key of the form "jobKey:reportKey".
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@Schema(description = "Job-to-Report association tracking runtime execution details")
public class JobReportEntry {

    /**
     * Unique key for this entry (composite: jobKey:reportKey)
     */
    @Schema(description = "Unique key for this entry (composite: jobKey:reportKey)")
    private String key;

    /**
     * Key of the job that generated this report
     */
    @Schema(description = "Key of the job that produced this report")
    private String jobKey;

    /**
     * Name of the job (for display without lookup)
     */
    @Schema(description = "Name of the job (for display purposes)")
    private String jobName;

    /**
     * Key of the report that was generated
     */
    @Schema(description = "Key of the report/conversion result")
    private String reportKey;

    /**
     * Name of the report (for display without lookup)
     */
    @Schema(description = "Name/identifier of the report")
    private String reportName;

    /**
     * Was this a dry-run execution?
     */
    @Schema(description = "Whether this was a dry-run execution")
    private boolean dryRun;

    /**
     * Status of the job execution
     */
    @Schema(description = "Execution status (SUCCESS, FAILED, ERROR, CANCELLED)")
    private ExecutionStatus status;

    /**
     * Start time of job execution
     */
    @Schema(description = "When the job execution started")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private LocalDateTime startTime;

    /**
     * End time of job execution
     */
    @Schema(description = "When the job execution finished")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private LocalDateTime endTime;

    /**
     * Duration in milliseconds
     */
    @Schema(description = "Duration of execution in milliseconds")
    private Long durationMs;

    /**
     * Total number of databases processed
     */
    @Schema(description = "Number of databases processed")
    private int databaseCount;

    /**
     * Total number of tables processed
     */
    @Schema(description = "Number of tables processed")
    private int tableCount;

    /**
     * Number of successful operations
     */
    @Schema(description = "Number of successful operations")
    private int successCount;

    /**
     * Number of failed operations
     */
    @Schema(description = "Number of failed operations")
    private int errorCount;

    /**
     * File system location of the generated report
     */
    @Schema(description = "File system location of the report output")
    private String reportLocation;

    /**
     * Configuration used for this execution
     */
    @Schema(description = "Configuration used for this execution")
    private String configReference;

    /**
     * Dataset used for this execution
     */
    @Schema(description = "Dataset used for this execution")
    private String datasetReference;

    /**
     * Error message if failed
     */
    @Schema(description = "Error message if execution failed")
    private String errorMessage;

    /**
     * Execution status enum
     */
    public enum ExecutionStatus {
        /**
         * This is the only non-terminal state. The other four mark a finished execution.
         */
        RUNNING,    // In progress
        SUCCESS,    // Completed successfully
        FAILED,     // Completed with failures
        ERROR,      // Fatal error
        CANCELLED   // Cancelled
    }

    /**
     * Create a composite key from job and report keys.
     */
    public static String createKey(String jobKey, String reportKey) {
        // Extraction splits at the first ':', so a jobKey containing ':' will not round-trip,
        // while a reportKey may contain it. A null part becomes the text "null".
        return jobKey + ":" + reportKey;
    }

    /**
     * Extract job key from composite key.
     */
    public static String extractJobKey(String compositeKey) {
        if (compositeKey != null && compositeKey.contains(":")) {
            // Example: "a:b:c" yields "a", and extractReportKey gives "b:c".
            return compositeKey.substring(0, compositeKey.indexOf(':'));
        }
        // With no separator the whole input, or null, is treated as the job key.
        return compositeKey;
    }

    /**
     * Extract report key from composite key.
     */
    public static String extractReportKey(String compositeKey) {
        if (compositeKey != null && compositeKey.contains(":")) {
            return compositeKey.substring(compositeKey.indexOf(':') + 1);
        }
        // Returns null, not an empty string, when there is no separator, so callers must
        // null-check.
        return null;
    }

    /**
     * Calculate duration from start and end times.
     */
    public void calculateDuration() {
        // If either time is missing, durationMs keeps its previous value, which may be null.
        if (startTime != null && endTime != null) {
            // Local times carry no zone, and the result is negative when endTime precedes
            // startTime. Example: 10:00:00 to 10:00:02 gives 2000.
            this.durationMs = Duration.between(startTime, endTime).toMillis();
        }
    }

    /**
     * Create a new entry for a job execution.
     */
    public static JobReportEntry forJob(String jobKey, String jobName) {
        // Only the job fields are set. key, reportKey and status stay null, counts stay 0 and
        // dryRun stays false until the caller fills them in.
        JobReportEntry entry = new JobReportEntry();
        entry.setJobKey(jobKey);
        entry.setJobName(jobName);
        return entry;
    }
}
