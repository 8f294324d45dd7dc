/*
 * Key of a target job property: source cluster, target cluster, hashed path and property key. Each
 * key therefore holds one value per source-target pair and path.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of OozieTargetJobProperty: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OozieTargetJobPropertyPK implements Serializable {
    private Long sourceServerId;
    private String sourceClusterId;
    private Long targetServerId;
    private String targetClusterId;
    private String hashedPath;
    private String key;
}
