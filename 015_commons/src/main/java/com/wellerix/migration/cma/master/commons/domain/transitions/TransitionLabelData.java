/*
 * Maps a transition, keyed by transition_id, to the plan labels, HDFS locations, Hive tables, Hive
 * SQL files, HBase tables and Oozie job definitions linked to it. Each many-to-many link goes
 * through its own join table, which pairs transition_id with the other side's key. The Oozie job
 * definitions instead carry transition_id in their own rows. Every collection loads lazily and is
 * kept out of JSON output.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobDefinition;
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
import lombok.Setter;
import lombok.ToString;

/**
 * toString prints only id, so logging an instance never touches the lazy collections, which would
 * need an open persistence session to load.
 */
@Builder
@ToString(onlyExplicitlyIncluded = true)
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Deprecated
public class TransitionLabelData {
    /**
     * No generated-value strategy is declared, so the caller assigns this value. The same
     * transition_id is the owner key in every join table below and the foreign key on the Oozie
     * job definition rows.
     */
    @Id
    @Column(name = "transition_id")
    @Getter
    @Setter
    @ToString.Include
    private Long id;

    @Getter
    @Setter
    @JsonIgnore
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(
        name = "transition_label",
        joinColumns = {@JoinColumn(name = "transition_id")},
        inverseJoinColumns = {@JoinColumn(name = "label_id")}
    )
    private List<PlanLabel> planLabels;

    @Getter
    @Setter
    @JsonIgnore
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(
        name = "transition_hdfs_location",
        joinColumns = {@JoinColumn(name = "transition_id")},
        inverseJoinColumns = {@JoinColumn(name = "hdfs_location_id")}
    )
    private List<HdfsLocation> hdfsLocations;

    @Getter
    @Setter
    @JsonIgnore
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(
        name = "transition_hive_table",
        joinColumns = {@JoinColumn(name = "transition_id")},
        inverseJoinColumns = {@JoinColumn(name = "hive_table_id")}
    )
    private List<HiveTable> hiveTables;

    /**
     * HiveSQLFile has a three-part key, so each link row stores hashedPath, clusterId and serverId
     * next to transition_id, and all three must match a file for the link to resolve.
     */
    @Getter
    @Setter
    @JsonIgnore
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(
        name = "transition_hive_sql_file",
        joinColumns = {@JoinColumn(name = "transition_id")},
        inverseJoinColumns = {
            @JoinColumn(name = "hive_sql_file_hashed_path", referencedColumnName = "hashedPath"),
            @JoinColumn(name = "hive_sql_file_cluster_id", referencedColumnName = "clusterId"),
            @JoinColumn(name = "hive_sql_file_server_id", referencedColumnName = "serverId")
        }
    )
    private List<HiveSQLFile> hiveSQLFiles;

    @Getter
    @Setter
    @JsonIgnore
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(
        name = "transition_hbase_table",
        joinColumns = {@JoinColumn(name = "transition_id")},
        inverseJoinColumns = {@JoinColumn(name = "hbase_table_id")}
    )
    private List<HBaseTable> hBaseTables;

    /**
     * There is no join table here: the transition_id column lives in the
     * OozieTransitionJobDefinition table itself, and the results come back as a Set rather than a
     * List.
     */
    @Getter
    @Setter
    @JsonIgnore
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(name = "transition_id", referencedColumnName = "transition_id")
    private Set<OozieTransitionJobDefinition> oozieJobDefinitions;
}
