/*
 * Key class named by PlanHiveStatement's IdClass; its six fields match that entity's Id fields by
 * name and type.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PlanHiveStatementPK implements Serializable {
    private Long planId;
    private Integer planVersionNo;
    private Long serverId;
    private String clusterId;
    private String hashedPath;
    private String statement;
}
