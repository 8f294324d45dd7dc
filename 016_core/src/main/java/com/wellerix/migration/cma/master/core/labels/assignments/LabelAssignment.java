/*
 * Carries the items chosen for a label and the items they depend on, with one public field per
 * kind. The fluent setters return this so calls can chain, as in new
 * LabelAssignment().setHiveSQLFiles(...).setDependentHdfsPaths(...). Fields never set stay null,
 * so readers such as the merge methods check each field for null before use. Entity collections
 * hold loaded objects, while the dependent fields hold only paths or names that are later resolved
 * to entities.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicy;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LabelAssignment {

    public Collection<HBaseTable> hbaseTables;

    public Collection<HdfsLocation> hdfsLocations;

    public Collection<OzoneLocation> ozoneLocations;

    public Collection<HiveTable> hiveTables;

    public Collection<HiveSQLFile> hiveSQLFiles;

    public Collection<OozieJobDefinition> oozieJobDefinitions;

    public Collection<SparkAppExecution> sparkAppExecutions;

    public Collection<CdeAirflow> cdeAirflows;

    public Collection<RangerPolicy> rangerPolicies;

    /**
     * HDFS paths that the assigned items need, such as Hive SQL file paths or Oozie working
     * directories.
     */
    public Collection<String> dependentHdfsPaths;

    public Map<Long, List<String>> dependentOzonePaths;

    /**
     * Maps database name to the set of its table names, as built from the tables referenced by
     * Hive SQL files.
     */
    public Map<String, Set<String>> dependentHiveTables;

    /**
     * Hive SQL file paths referenced by Oozie job definitions, which the Hive SQL handler loads in
     * loadDependencies.
     */
    public Collection<String> dependentHiveSqlFiles;

    public Set<String> dependentCdeAirflows;


    /**
     * Each setter stores the caller's collection reference rather than a copy, so later changes to
     * that collection are visible through this field.
     */
    public LabelAssignment setHbaseTables(Collection<HBaseTable> hbaseTables) {
        this.hbaseTables = hbaseTables;
        return this;
    }

    public LabelAssignment setHdfsLocations(Collection<HdfsLocation> hdfsLocations) {
        this.hdfsLocations = hdfsLocations;
        return this;
    }

    public LabelAssignment setOzoneLocations(Collection<OzoneLocation> ozoneLocations) {
        this.ozoneLocations = ozoneLocations;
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

    public LabelAssignment setSparkAppExecutions(Collection<SparkAppExecution> sparkAppExecutions) {
        this.sparkAppExecutions = sparkAppExecutions;
        return this;
    }

    public LabelAssignment setRangerPolicies(Collection<RangerPolicy> rangerPolicies) {
        this.rangerPolicies = rangerPolicies;
        return this;
    }

    public LabelAssignment setDependentHdfsPaths(Collection<String> dependentHdfsPaths) {
        this.dependentHdfsPaths = dependentHdfsPaths;
        return this;
    }

    public LabelAssignment setDependentOzonePaths(Map<Long, List<String>> dependentOzonePaths) {
        this.dependentOzonePaths = dependentOzonePaths;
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

    public LabelAssignment setCdeAirflows(Collection<CdeAirflow> cdeAirflows) {
        this.cdeAirflows = cdeAirflows;
        return this;
    }

    public LabelAssignment setDependentCdeAirflows(Set<String> dependentCdeAirflows) {
        this.dependentCdeAirflows = dependentCdeAirflows;
        return this;
    }
}
