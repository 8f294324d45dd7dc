/*
 * JPA entity for a named, colored label tied to scanned data assets, workloads and RM policies.
 * Each label records its source through embedded key columns. It owns six join tables that link it
 * to Hive tables, HDFS locations, HBase tables, Hive SQL files, Oozie job definitions and Spark
 * app executions. Policies instead point back to the label through their own labelId column.
 */
package com.wellerix.migration.cma.commons.domain.label;

import com.wellerix.migration.cma.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * No equals or hashCode is generated, so labels compare by object identity. The builder leaves
 * every collection null unless it is set. The table index covers the name column.
 */
@Entity
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@ToString
@Table(indexes = @Index(columnList = "name"))
public class Label {

  /**
   * The database assigns this on insert, so it stays null on a new label until the label is
   * persisted and flushed.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * The column allows up to 2048 characters and is the one covered by the table index.
   */
  @Column(length = 2048)
  private String name;
  private String color;

  /**
   * The source key fields are stored as columns of the label row itself.
   */
  @Embedded
  private SourcePK sourceId;

  /**
   * This side is read-only: labelId lives on the policy rows and this mapping never inserts or
   * updates it. To attach a policy, set that policy's own labelId; adding it to this list alone
   * writes nothing.
   */
  @ToString.Exclude
  @OneToMany
  @JoinColumn(
          name = "labelId",
          referencedColumnName = "id",
          insertable = false,
          updatable = false)
  private List<RMPolicy> policies;

  /**
   * Label owns this join table, so adding a Hive table here writes a row pairing label_id with
   * hive_table_id. JSON output and toString both skip the set.
   */
  @JsonIgnore
  @ManyToMany
  @JoinTable(
          name = "hive_table_labels",
          joinColumns = @JoinColumn(name = "label_id"),
          inverseJoinColumns = @JoinColumn(name = "hive_table_id"))
  @ToString.Exclude
  Set<HiveTable> hiveTables;

  @JsonIgnore
  @ManyToMany
  @JoinTable(
          name = "hdfs_location_labels",
          joinColumns = @JoinColumn(name = "label_id"),
          inverseJoinColumns = @JoinColumn(name = "hdfs_location_id"))
  @ToString.Exclude
  Set<HdfsLocation> hdfsLocations;

  /**
   * Hive SQL files are matched on three columns together (path, source cluster and source server),
   * so each join row must carry all three values.
   */
  @JsonIgnore
  @ManyToMany
  @JoinTable(
          name = "hive_sql_file_labels",
          inverseJoinColumns =
                  {
                          @JoinColumn(name = "hive_sql_file_path", referencedColumnName = "path"),
                          @JoinColumn(name = "hive_sql_file_source_cluster_id", referencedColumnName =
                                  "sourceClusterId"),
                          @JoinColumn(name = "hive_sql_file_source_server_id", referencedColumnName =
                                  "sourceServerId")},
          joinColumns = @JoinColumn(name = "label_id", referencedColumnName = "id")
  )
  @ToString.Exclude
  Set<HiveSQLFile> hiveSQLFiles;

  /**
   * This uses the same three-part key as the Hive SQL file mapping, with columns prefixed by
   * oozie_job_definition.
   */
  @JsonIgnore
  @ManyToMany
  @JoinTable(
          name = "oozie_job_definition_labels",
          inverseJoinColumns =
                  {
                          @JoinColumn(name = "oozie_job_definition_path", referencedColumnName = "path"),
                          @JoinColumn(name = "oozie_job_definition_source_cluster_id", referencedColumnName =
                                  "sourceClusterId"),
                          @JoinColumn(name = "oozie_job_definition_source_server_id", referencedColumnName =
                                  "sourceServerId")
                  },
          joinColumns = @JoinColumn(name = "label_id", referencedColumnName = "id")
  )
  @ToString.Exclude
  Set<OozieJobDefinition> oozieJobDefinitions;

  /**
   * This uses a single hbase_table_id column, like the Hive table and HDFS location mappings.
   */
  @JsonIgnore
  @ManyToMany
  @JoinTable(
          name = "hbase_table_labels",
          joinColumns = @JoinColumn(name = "label_id"),
          inverseJoinColumns = @JoinColumn(name = "hbase_table_id"))
  @ToString.Exclude
  Set<HBaseTable> hBaseTables;

  /**
   * Executions are keyed by execution id plus source cluster and source server, and the join
   * table's column names carry no entity prefix.
   */
  @JsonIgnore
  @ManyToMany
  @JoinTable(
          name = "spark_app_execution_labels",
          // label_id refers to label.id
          // execution_id refers to execution.executionId
          // source_cluster_id refers to execution.sourceClusterId
          // and source_server_id refers to execution.sourceServerId
          inverseJoinColumns =
                  {
                          @JoinColumn(name = "execution_id", referencedColumnName = "executionId"),
                          @JoinColumn(name = "source_cluster_id", referencedColumnName = "sourceClusterId"),
                          @JoinColumn(name = "source_server_id", referencedColumnName = "sourceServerId")},
          joinColumns = @JoinColumn(name = "label_id", referencedColumnName = "id")
  )
  @ToString.Exclude
  Set<SparkAppExecution> sparkAppExecutions;

}
