package com.wellerix.migration.cma.master.commons.replicationmanager;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One database and table name pair; the no-args constructor leaves both null.
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DatabaseAndTablesView {

    /**
     * Hive database name available
     */
    private String hiveDbName;

    /**
     * Hive table name available
     */
    private String hiveTableName;
}
