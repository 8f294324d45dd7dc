/*
 * Lombok data holder for one Hive statement's location, text and error message, with a builder and
 * both constructors.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class HiveStatementView {
    private Long serverId;
    private String clusterId;
    private String path;
    private String statement;
    private String errorMessage;
}
