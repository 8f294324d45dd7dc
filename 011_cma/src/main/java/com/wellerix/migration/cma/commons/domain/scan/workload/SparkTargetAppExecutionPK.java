/*
 * Composite key of SparkTargetAppExecution; JPA matches the fields by name and type, so their
 * order here need not follow the entity's.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SparkTargetAppExecutionPK implements Serializable {
    private Long sourceServerId;
    private Long targetServerId;
    private String sourceClusterId;
    private String targetClusterId;
    private String executionId;
}
