/*
 * Carries the result of generating Hive SQL for one file: its path and its code before and after
 * modification.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class GenerateHiveSqlResponse {
    private String path;
    private String originalHiveSqlCode;
    private String modifiedHiveSqlCode;
}
