/*
 * Persistent record of one cluster scan run, extending the shared command execution entry with the
 * transition, source cluster, scan type, scan directory and run number. The service creates it
 * through the builder when a scan is requested; later the executor's hook sets command, pid and
 * log paths, and the service's appendLogContents and updateExitCode change the inherited log text
 * and exit code. The importers chosen by scanType read it after a successful run.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecution;

import java.time.LocalDate;

import javax.persistence.Embedded;
import javax.persistence.Entity;

/**
 * A CommandExecution entry for a cluster scan.
 * It represents the result of a ClusterScanCommandExecutor run.
 */
@Entity
public class ClusterScanExecution extends CommandExecution {
    /**
     * Id of the owning transition; countByTransitionId over this column yields the next runId.
     */
    private Long transitionId;
    /**
     * Embedded, so the key's fields are stored as columns of this entity's table rather than in a
     * separate one.
     */
    @Embedded
    private SourceClusterPK sourceClusterId;
    /**
     * Full command line, set by updateClusterScanExecution when the process starts; null before
     * that.
     */
    private String command;
    /**
     * Date only, no time of day; set to LocalDate.now() on creation, so two runs on one day share
     * the same startDate.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    private String resultFile;
    /**
     * One of the scan type strings the service maps to importers, e.g. hive-data-scan selects the
     * Hive data and Hive SRE importers; other strings make the import throw ApiException.
     */
    private String scanType;
    /**
     * The configured scanner path with ${runId} replaced, e.g. a path ending in /scan-${runId}
     * becomes /scan-2 for the third run of a transition.
     */
    private String clusterScanDir;
    /**
     * Null when started through startClusterScan; set only by the step-based creation, and the
     * lookup by transition and step expects at most one row per pair.
     */
    private Long transitionStepId;
    /**
     * Number of rows the transition already had at creation: 0 for the first run, 1 for the
     * second, and so on.
     */
    private Long runId;

    /**
     * Passes the seven inherited fields to CommandExecution first, then sets the scan-specific
     * ones in declaration order; used by the builder.
     */
    public ClusterScanExecution(Long id, Long pid, Integer exitCode, String outputFile, String outputContent, 
                                String errorFile, String errorContent, Long transitionId, 
                                SourceClusterPK sourceClusterId, String command, LocalDate startDate, 
                                LocalDate endDate, String resultFile, String scanType, String clusterScanDir,
                                Long transitionStepId, Long runId) {
        super(id, pid, exitCode, outputFile, outputContent, errorFile, errorContent);
        this.transitionId = transitionId;
        this.sourceClusterId = sourceClusterId;
        this.command = command;
        this.startDate = startDate;
        this.endDate = endDate;
        this.resultFile = resultFile;
        this.scanType = scanType;
        this.clusterScanDir = clusterScanDir;
        this.transitionStepId = transitionStepId;
        this.runId = runId;
    }

    public Long getTransitionId() {
        return transitionId;
    }

    public SourceClusterPK getSourceClusterId() {
        return sourceClusterId;
    }

    public String getCommand() {
        return command;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public String getResultFile() {
        return resultFile;
    }

    public String getScanType() {
        return scanType;
    }

    public String getClusterScanDir() {
        return clusterScanDir;
    }

    public Long getTransitionStepId() {
        return transitionStepId;
    }

    public Long getRunId() {
        return runId;
    }

    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }

    public void setSourceClusterId(SourceClusterPK sourceClusterId) {
        this.sourceClusterId = sourceClusterId;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public void setResultFile(String resultFile) {
        this.resultFile = resultFile;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public void setClusterScanDir(String clusterScanDir) {
        this.clusterScanDir = clusterScanDir;
    }

    public void setTransitionStepId(Long transitionStepId) {
        this.transitionStepId = transitionStepId;
    }

    public void setRunId(Long runId) {
        this.runId = runId;
    }

    /**
     * No-argument constructor that JPA needs to instantiate the entity when loading rows.
     */
    public ClusterScanExecution() {
    }

    /**
     * Prints only this class's fields; the inherited id, pid, exit code, file paths and log text
     * are left out.
     */
    @Override
    public String toString() {
        return "ClusterScanExecution(transitionId=" + this.getTransitionId() + ", sourceClusterId=" + this.getSourceClusterId() + ", command=" + this.getCommand() + ", startDate=" + this.getStartDate() + ", endDate=" + this.getEndDate() + ", resultFile=" + this.getResultFile() + ", scanType=" + this.getScanType() + ", clusterScanDir=" + this.getClusterScanDir() + ", transitionStepId=" + this.getTransitionStepId() + ", runId=" + this.getRunId() + ")";
    }

    /**
     * Entry point to the builder; its constructor is package-private, so code elsewhere goes
     * through here.
     */
    public static ClusterScanExecutionBuilder builder() {
        return new ClusterScanExecutionBuilder();
    }

    /**
     * Hand-written builder: every field starts null and stays null unless its setter is called, so
     * build() may produce a row with any column unset.
     */
    public static class ClusterScanExecutionBuilder {
        private Long id;
        private Long pid;
        private Integer exitCode;
        private String outputFile;
        private String outputContent;
        private String errorFile;
        private String errorContent;
        private Long transitionId;
        private SourceClusterPK sourceClusterId;
        private String command;
        private LocalDate startDate;
        private LocalDate endDate;
        private String resultFile;
        private String scanType;
        private String clusterScanDir;
        private Long transitionStepId;
        private Long runId;

        ClusterScanExecutionBuilder() {
        }

        public ClusterScanExecutionBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public ClusterScanExecutionBuilder pid(Long pid) {
            this.pid = pid;
            return this;
        }

        public ClusterScanExecutionBuilder exitCode(Integer exitCode) {
            this.exitCode = exitCode;
            return this;
        }

        public ClusterScanExecutionBuilder outputFile(String outputFile) {
            this.outputFile = outputFile;
            return this;
        }

        public ClusterScanExecutionBuilder outputContent(String outputContent) {
            this.outputContent = outputContent;
            return this;
        }

        public ClusterScanExecutionBuilder errorFile(String errorFile) {
            this.errorFile = errorFile;
            return this;
        }

        public ClusterScanExecutionBuilder errorContent(String errorContent) {
            this.errorContent = errorContent;
            return this;
        }

        public ClusterScanExecutionBuilder transitionId(Long transitionId) {
            this.transitionId = transitionId;
            return this;
        }

        public ClusterScanExecutionBuilder sourceClusterId(SourceClusterPK sourceClusterId) {
            this.sourceClusterId = sourceClusterId;
            return this;
        }

        public ClusterScanExecutionBuilder command(String command) {
            this.command = command;
            return this;
        }

        public ClusterScanExecutionBuilder startDate(LocalDate startDate) {
            this.startDate = startDate;
            return this;
        }

        public ClusterScanExecutionBuilder endDate(LocalDate endDate) {
            this.endDate = endDate;
            return this;
        }

        public ClusterScanExecutionBuilder resultFile(String resultFile) {
            this.resultFile = resultFile;
            return this;
        }

        public ClusterScanExecutionBuilder scanType(String scanType) {
            this.scanType = scanType;
            return this;
        }

        public ClusterScanExecutionBuilder clusterScanDir(String clusterScanDir) {
            this.clusterScanDir = clusterScanDir;
            return this;
        }

        public ClusterScanExecutionBuilder transitionStepId(Long transitionStepId) {
            this.transitionStepId = transitionStepId;
            return this;
        }

        public ClusterScanExecutionBuilder runId(Long runId) {
            this.runId = runId;
            return this;
        }

        /**
         * Builds the entity without checks; the service sets sourceClusterId, startDate,
         * transitionId, transitionStepId, scanType, clusterScanDir and runId, leaving id and the
         * execution fields null.
         */
        public ClusterScanExecution build() {
            return new ClusterScanExecution(id, pid, exitCode, outputFile, outputContent, errorFile, errorContent, transitionId, sourceClusterId, command, startDate, endDate, resultFile, scanType, clusterScanDir, transitionStepId, runId);
        }

        /**
         * Unlike the entity's toString, this includes every field, including the possibly long
         * output and error content.
         */
        public String toString() {
            return "ClusterScanExecution.ClusterScanExecutionBuilder(id=" + this.id + ", pid=" + this.pid + ", exitCode=" + this.exitCode + ", outputFile=" + this.outputFile + ", outputContent=" + this.outputContent + ", errorFile=" + this.errorFile + ", errorContent=" + this.errorContent + ", transitionId=" + this.transitionId + ", sourceClusterId=" + this.sourceClusterId + ", command=" + this.command + ", startDate=" + this.startDate + ", endDate=" + this.endDate + ", resultFile=" + this.resultFile + ", scanType=" + this.scanType + ", clusterScanDir=" + this.clusterScanDir + ", transitionStepId=" + this.transitionStepId + ", runId=" + this.runId + ")";
        }
    }
}
