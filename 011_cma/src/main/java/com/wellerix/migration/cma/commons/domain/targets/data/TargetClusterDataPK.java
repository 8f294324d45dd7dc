package com.wellerix.migration.cma.commons.domain.targets.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of the per-target-cluster data rows (endpoints, service configs).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetClusterDataPK implements Serializable {
    private Long targetServerId;
    private String clusterId;
    private String name;
}
