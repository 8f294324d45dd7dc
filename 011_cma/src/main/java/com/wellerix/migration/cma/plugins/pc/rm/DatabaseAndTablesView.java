/*
 * Pairs one Hive database name with one table name; Lombok supplies the builder, both
 * constructors, accessors and toString.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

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
public class DatabaseAndTablesView {
    private String hiveDbName;
    private String hiveTableName;
}
