/*
 * Lombok data holder, with builder and both constructors, carrying one database name for
 * HBaseDatabaseMapper.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hbase;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HBaseDatabaseView {
    private String databaseName;
}
