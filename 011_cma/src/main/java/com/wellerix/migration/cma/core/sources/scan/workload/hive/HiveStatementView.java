/*
 * Plain Lombok data holder for one Hive statement row: its source keys, file path, statement text
 * and error message, with a builder and both constructors.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HiveStatementView {
    private Long sourceServerId;
    private String sourceClusterId;
    private String path;
    private String statement;
    private String errorMessage;
}
