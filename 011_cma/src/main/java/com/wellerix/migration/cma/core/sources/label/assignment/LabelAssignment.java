/*
 * Mutable carrier for the items of one label request or dependency lookup, grouped by item type,
 * plus the names and paths used to find dependent items. Fields are public and start as null. Each
 * setter replaces a field and returns this so calls can be chained, as the assignment classes do
 * when building results. The merge methods treat null fields as empty, and dependency loading
 * skips them.
 */
package com.wellerix.migration.cma.core.sources.label.assignment;

import com.wellerix.migration.cma.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class LabelAssignment {
    public Collection<HBaseTable> hbaseTables;
    public Collection<HdfsLocation> hdfsLocations;
    public Collection<HiveTable> hiveTables;
    public Collection<HiveSQLFile> hiveSQLFiles;
    public Collection<OozieJobDefinition> oozieJobDefinitions;
    public Collection<SparkAppExecution> sparkAppExecutions;

    //dependencies
    public Collection<String> dependentHdfsPaths;
    /**
     * Database name mapped to table names, as built by
     * HiveSqlLabelAssignment.getDependentHiveTables; HiveLabelAssignment resolves each pair to
     * tables.
     */
    public Map<String, Set<String>> dependentHiveTables;
    /**
     * Hive SQL file identifiers that HiveSqlLabelAssignment.loadDependencies passes to the file
     * lookup.
     */
    public Collection<String> dependentHiveSqlFiles;

    /**
     * Stores the collection reference as given, so later changes to that collection show through
     * this assignment.
     */
    public LabelAssignment setHbaseTables(Collection<HBaseTable> hbaseTables) {
        this.hbaseTables = hbaseTables;
        return this;
    }

    public LabelAssignment setHdfsLocations(Collection<HdfsLocation> hdfsLocations) {
        this.hdfsLocations = hdfsLocations;
        return this;
    }

    public LabelAssignment setHiveTables(Collection<HiveTable> hiveTables) {
        this.hiveTables = hiveTables;
        return this;
    }

    public LabelAssignment setHiveSQLFiles(Collection<HiveSQLFile> hiveSQLFiles) {
        this.hiveSQLFiles = hiveSQLFiles;
        return this;
    }

    public LabelAssignment setOozieJobDefinitions(Collection<OozieJobDefinition> oozieJobDefinitions) {
        this.oozieJobDefinitions = oozieJobDefinitions;
        return this;
    }

    public LabelAssignment setSparkAppExecutions(Collection<SparkAppExecution> SparkAppExecutions) {
        sparkAppExecutions = SparkAppExecutions;
        return this;
    }

    public LabelAssignment setDependentHdfsPaths(Collection<String> dependentHdfsPaths) {
        this.dependentHdfsPaths = dependentHdfsPaths;
        return this;
    }


    public LabelAssignment setDependentHiveTables(Map<String, Set<String>> dependentHiveTables) {
        this.dependentHiveTables = dependentHiveTables;
        return this;
    }

    public LabelAssignment setDependentHiveSqlFiles(Collection<String> dependentHiveSqlFiles) {
        this.dependentHiveSqlFiles = dependentHiveSqlFiles;
        return this;
    }

}
