/*
 * One row of the report list: a conversion run's key, its job and dataset names, its strategy, the
 * counts of databases, tables and produced artifacts, and its creation time.
 */
package com.wellerix.utils.hms.mirror.domain.support;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One conversion run in the list of reports.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReportSummary {
    private String key;
    private String jobName;
    private String datasetName;
    private String strategy;
    private int databaseCount;
    private int tableCount;
    private int artifactCount;
    /**
     * LocalDateTime carries no time zone.
     */
    private LocalDateTime created;
}
