package com.wellerix.migration.cma.master.core.sources.scan.workload.hive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Pairs the original script text with its Hive 3 version for the same path.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class GenerateHiveSqlResponse {
    /**
     * The SQL script path.
     */
    private String path;

    /**
     * The hive SQL code.
     */
    private String originalHiveSqlCode;

    /**
     * The hive3 SQL code.
     */
    private String modifiedHiveSqlCode;

}
