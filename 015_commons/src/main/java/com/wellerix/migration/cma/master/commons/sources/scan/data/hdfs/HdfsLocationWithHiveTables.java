/*
 * Groups one HDFS location with the Hive tables and databases tied to it. Lombok generates
 * accessors, equality and the no-arg and all-args constructors.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class HdfsLocationWithHiveTables {

    private HdfsLocation hdfsLocation;

    /**
     * The initializers keep both lists non-null after the no-arg constructor. The all-args
     * constructor stores whatever lists it is given, including null.
     */
    private List<HiveTable> hiveTables = new ArrayList<>();
    private List<HiveDatabase> hiveDatabases = new ArrayList<>();

    public HdfsLocationWithHiveTables(HdfsLocation hdfsLocation) {
        this.hdfsLocation = hdfsLocation;
        this.hiveTables = new ArrayList<>();
        this.hiveDatabases = new ArrayList<>();
    }

    /**
     * Starts each list with at most one entry and skips null arguments. Example: passing a table
     * and a null database gives one table and an empty database list.
     */
    public HdfsLocationWithHiveTables(HdfsLocation hdfsLocation, HiveTable hiveTable, HiveDatabase hiveDatabase) {
        this.hdfsLocation = hdfsLocation;
        this.hiveTables = new ArrayList<>();
        this.hiveDatabases = new ArrayList<>();
        if (hiveTable != null) {
            this.hiveTables.add(hiveTable);
        }
        if (hiveDatabase != null) {
            this.hiveDatabases.add(hiveDatabase);
        }
    }

    /**
     * A null argument is ignored, so these add methods never put null entries in the lists.
     */
    public void addHiveTable(HiveTable hiveTable) {
        if (hiveTable != null) {
            this.hiveTables.add(hiveTable);
        }
    }

    public void addHiveDatabase(HiveDatabase hiveDatabase) {
        if (hiveDatabase != null) {
            this.hiveDatabases.add(hiveDatabase);
        }
    }

}
