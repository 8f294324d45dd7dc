/*
 * Maps a transition id to the things grouped under it: labels, HDFS locations, Hive tables, Hive
 * SQL files, HBase tables, Oozie job definitions and Spark app executions. Each collection is
 * loaded lazily and hidden from JSON on both the field and the setter. toString prints only the
 * id, so logging does not touch those lazy collections. The setters are written by hand, one per
 * field, rather than generated.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecution;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToMany;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Getter
@ToString(of = "id")
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TransitionLabelData {

    /**
     * No value is generated here, so the caller sets the id; it is the TRANSITION_ID used by every
     * join table and foreign key below.
     */
    @Id
    @Column(name = "TRANSITION_ID")
    private Long id;

    /**
     * Each row of TRANSITION_LABEL pairs this TRANSITION_ID with a LABEL_ID, and the other
     * many-to-many lists follow the same pattern with their own tables.
     */
    @JsonIgnore
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(
            name = "TRANSITION_LABEL",
            joinColumns = @JoinColumn(name = "TRANSITION_ID"),
            inverseJoinColumns = @JoinColumn(name = "LABEL_ID"))
    private List<Label> labels;

    @JsonIgnore
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(
            name = "TRANSITION_HDFS_LOCATION",
            joinColumns = @JoinColumn(name = "TRANSITION_ID"),
            inverseJoinColumns = @JoinColumn(name = "HDFS_LOCATION_ID"))
    private List<HdfsLocation> hdfsLocations;

    @JsonIgnore
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(
            name = "TRANSITION_HIVE_TABLE",
            joinColumns = @JoinColumn(name = "TRANSITION_ID"),
            inverseJoinColumns = @JoinColumn(name = "HIVE_TABLE_ID"))
    private List<HiveTable> hiveTables;

    /**
     * HiveSQLFile is referenced by three columns matching its path, sourceClusterId and
     * sourceServerId, so every join row must carry all three.
     */
    @JsonIgnore
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(
            name = "TRANSITION_HIVE_SQL_FILE",
            joinColumns = @JoinColumn(name = "TRANSITION_ID"),
            inverseJoinColumns = {
                    @JoinColumn(name = "hive_sql_file_path",
                            referencedColumnName = "path"),
                    @JoinColumn(name = "hive_sql_file_source_cluster_id",
                            referencedColumnName = "sourceClusterId"),
                    @JoinColumn(name = "hive_sql_file_source_server_id",
                            referencedColumnName = "sourceServerId")
            })
    private List<HiveSQLFile> hiveSQLFiles;

    @JsonIgnore
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(
            name = "TRANSITION_HBASE_TABLE",
            joinColumns = @JoinColumn(name = "TRANSITION_ID"),
            inverseJoinColumns = @JoinColumn(name = "HBASE_TABLE_ID"))
    private List<HBaseTable> hBaseTables;

    /**
     * There is no join table here; the TRANSITION_ID column sits in the Oozie definition table and
     * points back to this id.
     */
    @JsonIgnore
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(
            name = "TRANSITION_ID",
            referencedColumnName = "TRANSITION_ID")
    private Set<OozieTransitionJobDefinition> oozieJobDefinitions;

    /**
     * This has the same shape as the Oozie link, but the foreign key column in the Spark execution
     * table is named transitionId.
     */
    @JsonIgnore
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(
        name = "transitionId",
        referencedColumnName = "TRANSITION_ID")
    private Set<SparkTransitionAppExecution> sparkTransitionAppExecutions;

    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * Putting JsonIgnore on the setter as well keeps Jackson from filling labels from incoming
     * JSON.
     */
    @JsonIgnore
    public void setLabels(final List<Label> labels) {
        this.labels = labels;
    }

    /**
     * This replaces the list reference outright, so the caller's list becomes the mapped
     * collection.
     */
    @JsonIgnore
    public void setHdfsLocations(final List<HdfsLocation> locations) {
        this.hdfsLocations = locations;
    }

    @JsonIgnore
    public void setHiveTables(final List<HiveTable> hiveTables) {
        this.hiveTables = hiveTables;
    }

    @JsonIgnore
    public void setHiveSQLFiles(final List<HiveSQLFile> hiveSQLFiles) {
        this.hiveSQLFiles = hiveSQLFiles;
    }

    @JsonIgnore
    public void setHBaseTables(final List<HBaseTable> hBaseTables) {
        this.hBaseTables = hBaseTables;
    }

    @JsonIgnore
    public void setOozieJobDefinitions(final Set<OozieTransitionJobDefinition> definitions) {
        this.oozieJobDefinitions = definitions;
    }

    @JsonIgnore
    public void setSparkTransitionAppExecutions(final Set<SparkTransitionAppExecution> appExecution) {
        this.sparkTransitionAppExecutions = appExecution;
    }
}
