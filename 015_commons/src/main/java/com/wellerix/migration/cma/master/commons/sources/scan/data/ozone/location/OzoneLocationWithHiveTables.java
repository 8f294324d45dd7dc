/*
 * Groups one Ozone location with the Hive tables and databases linked to it; the add methods fill
 * both lists.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class OzoneLocationWithHiveTables {
    private OzoneLocation ozoneLocation;
    /**
     * These initializers apply to the no-args constructor, while the all-args constructor stores
     * whatever lists it is given.
     */
    private List<HiveTable> hiveTables = new ArrayList<>();
    private List<HiveDatabase> hiveDatabases = new ArrayList<>();

    /**
     * Starts with fresh empty lists so the add methods work right away.
     */
    public OzoneLocationWithHiveTables(OzoneLocation ozoneLocation) {
        this.ozoneLocation = ozoneLocation;
        this.hiveTables = new ArrayList<>();
        this.hiveDatabases = new ArrayList<>();

    }

    /**
     * Null tables are dropped without error, and duplicates are kept.
     */
    public void addHiveTable(HiveTable hiveTable) {
        if (hiveTable != null) {
            hiveTables.add(hiveTable);
        }
    }

    /**
     * The same null rule applies to databases.
     */
    public void addHiveDatabase(HiveDatabase hiveDatabase) {
        if (hiveDatabase != null) {
            hiveDatabases.add(hiveDatabase);
        }
    }
}
