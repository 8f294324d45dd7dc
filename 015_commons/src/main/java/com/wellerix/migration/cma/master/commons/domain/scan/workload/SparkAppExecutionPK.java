package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of SparkAppExecution (and of SparkAppMetadata, which shares it).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SparkAppExecutionPK implements Serializable {
    private Long serverId;
    private String clusterId;
    private String executionId;
}
