/*
 * Request body that carries a single path for Hive SQL generation.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class GenerateHiveSqlRequest {
    private String path;
}
