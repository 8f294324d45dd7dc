/*
 * Persists a named, coloured label scoped to one source cluster and links it many-to-many to Hive
 * tables, HDFS locations and Hive SQL files through three join tables. The mapper in this package
 * reads these links to build a flat view of IDs and paths.
 */
package com.wellerix.migration.cma.plugins.pc.label.domain;

import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.plugins.pc.scan.data.hdfs.domain.HdfsLocation;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveTable;
import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files.HiveSQLFile;

import java.util.Set;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import net.minidev.json.annotate.JsonIgnore;

/**
 * The index on the name column supports lookups of labels by name.
 */
@Entity
@Table(indexes = @Index(columnList = "name"))
@Builder
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class MasterTableLabel {

    @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String color;
    /**
     * Cluster and server identifiers are stored as columns of this row rather than in a separate
     * table.
     */
    @Embedded
    private SourceClusterPK sourceClusterId;

    /**
     * The join table is declared on this side, so adding or removing items in this set is what
     * writes the link rows. The field is excluded from toString so that printing a label does not
     * load this lazy collection.
     */
    @JsonIgnore
    @ManyToMany
    @JoinTable(name = "hive_table_labels",
            joinColumns =  {@JoinColumn(name = "label_id")},
            inverseJoinColumns =  {@JoinColumn(name = "hive_table_id")})
    @ToString.Exclude
    Set<HiveTable> hiveTables;

    @JsonIgnore
    @ManyToMany
    @JoinTable(name = "hdfs_location_labels",
            joinColumns =  {@JoinColumn(name = "label_id")},
            inverseJoinColumns =  {@JoinColumn(name = "hdfs_location_id")})
    @ToString.Exclude
    Set<HdfsLocation> hdfsLocations;

    /**
     * A Hive SQL file is matched by three columns together: its path plus its cluster and server
     * IDs. The label side uses only its own id.
     */
    @JsonIgnore
    @ManyToMany
    @JoinTable(name = "hive_sql_file_labels",
            inverseJoinColumns = { @JoinColumn(name = "hive_sql_file_path", referencedColumnName = "path"),
                                   @JoinColumn(name = "hive_sql_file_source_cluster_id", referencedColumnName = "sourceClusterId"),
                                   @JoinColumn(name = "hive_sql_file_source_server_id", referencedColumnName = "sourceServerId") },
            joinColumns =  {@JoinColumn(name = "label_id", referencedColumnName = "id")})
    @ToString.Exclude
    Set<HiveSQLFile> hiveSQLFiles;
}
