/*
 * Maps one numbered version of a label as a JPA entity keyed by the pair of label id and version
 * number. Single-table inheritance lets subtypes share one table, told apart by LABEL_TYPE. Each
 * version links, through its own join table, to the Hive, HDFS, Ozone, HBase, workload, Airflow
 * and Ranger objects it labels, and every join table carries both key columns. Equality goes by
 * key and effective class, while the hash code depends only on the class, so an instance keeps its
 * hash when ids are assigned.
 */
package com.wellerix.migration.cma.master.commons.domain.label;

import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicy;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;

import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

import org.hibernate.proxy.HibernateProxy;

@Entity
@Getter
@Setter
@SuperBuilder
@AllArgsConstructor
@NoArgsConstructor
@IdClass(LabelVersionPK.class)
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "LABEL_TYPE", discriminatorType = DiscriminatorType.STRING)
public class LabelVersion {
    /**
     * Written directly to the labelId column. The label association below maps the same column
     * without inserting or updating it, so this field, not setLabel, decides which label a version
     * belongs to.
     */
    @Id protected Long labelId;
    /**
     * Second half of the key, so the same label id with version numbers 1 and 2 gives two distinct
     * rows.
     */
    @Id private Integer labelVersionNo;

    /**
     * Lazily loaded parent label, found by matching labelId against the label's id column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "labelId", referencedColumnName = "id", insertable = false, updatable=false)
    private Label label;


    @JsonIgnore
    @ManyToMany
    @JoinTable(
            name="hive_database_labels",
            joinColumns = {
                    @JoinColumn(name = "labelId"),
                    @JoinColumn(name = "labelVersionNo")
            },
            inverseJoinColumns = @JoinColumn(name = "hiveDatabaseId")

    )
    Set<HiveDatabase> hiveDatabases;

    @JsonIgnore
    @ManyToMany
    @JoinTable(
            name="hive_table_labels",
            joinColumns = {
                    @JoinColumn(name = "labelId"),
                    @JoinColumn(name = "labelVersionNo")
            },
            inverseJoinColumns = @JoinColumn(name = "hiveTableId")

    )
    Set<HiveTable> hiveTables;


    @JsonIgnore
    @ManyToMany
    @JoinTable(
            name="hdfs_location_labels",
            joinColumns = {
                    @JoinColumn(name = "labelId"),
                    @JoinColumn(name = "labelVersionNo")
            },
            inverseJoinColumns = @JoinColumn(name = "hdfsLocationId")

    )
    Set<HdfsLocation> hdfsLocations;

    @JsonIgnore
    @ManyToMany
    @JoinTable(
            name="ozone_location_labels",
            joinColumns = {
                    @JoinColumn(name = "labelId"),
                    @JoinColumn(name = "labelVersionNo")
            },
            inverseJoinColumns = @JoinColumn(name = "ozoneLocationId")

    )
    Set<OzoneLocation> ozoneLocations;

    @JsonIgnore
    @ManyToMany
    @JoinTable(
            name="hbase_table_labels",
            joinColumns = {
                    @JoinColumn(name = "labelId"),
                    @JoinColumn(name = "labelVersionNo")
            },
            inverseJoinColumns = @JoinColumn(name = "hbaseTableId")

    )
    Set<HBaseTable> hBaseTables;

    /**
     * Hive SQL files have a three-part key, so this join table stores the file's hashedPath,
     * clusterId and serverId beside the two version columns.
     */
    @JsonIgnore
    @ManyToMany
    @JoinTable(
            name="hive_sql_file_labels",
            inverseJoinColumns = {
                    @JoinColumn(name = "hiveSqlFileHashedPath", referencedColumnName = "hashedPath"),
                    @JoinColumn(name = "hiveSqlFileClusterId", referencedColumnName = "clusterId"),
                    @JoinColumn(name = "hiveSqlFileServerId", referencedColumnName = "serverId")
            },
            joinColumns = {
                    @JoinColumn(name = "labelId"),
                    @JoinColumn(name = "labelVersionNo")
            }

    )
    Set<HiveSQLFile> hiveSQLFiles;

    @JsonIgnore
    @ManyToMany
    @JoinTable(
            name="oozie_job_definition_labels",
            inverseJoinColumns = {
                    @JoinColumn(name = "oozieJobDefinitionHashedPath", referencedColumnName = "hashedPath"),
                    @JoinColumn(name = "oozieJobDefinitionClusterId", referencedColumnName = "clusterId"),
                    @JoinColumn(name = "oozieJobDefinitionServerId", referencedColumnName = "serverId")
            },
            joinColumns = {
                    @JoinColumn(name = "labelId"),
                    @JoinColumn(name = "labelVersionNo")
            }

    )
    Set<OozieJobDefinition> oozieJobDefinitions;

    /**
     * Here the inverse columns keep the target's own names executionId, clusterId and serverId,
     * matching the execution's three-part key.
     */
    @JsonIgnore
    @ManyToMany
    @JoinTable(
            name="spark_app_execution_labels",
            inverseJoinColumns = {
                    @JoinColumn(name = "executionId", referencedColumnName = "executionId"),
                    @JoinColumn(name = "clusterId", referencedColumnName = "clusterId"),
                    @JoinColumn(name = "serverId", referencedColumnName = "serverId")
            },
            joinColumns = {
                    @JoinColumn(name = "labelId"),
                    @JoinColumn(name = "labelVersionNo")
            }

    )
    Set<SparkAppExecution> sparkAppExecutions;

    @JsonIgnore
    @ManyToMany
    @JoinTable(
            name="cde_airflow_labels",
            joinColumns = {
                    @JoinColumn(name = "labelId"),
                    @JoinColumn(name = "labelVersionNo")
            },
            inverseJoinColumns = @JoinColumn(name = "cdeAirflowId")
    )
    Set<CdeAirflow> cdeAirflows;

    @JsonIgnore
    @ManyToMany
    @JoinTable(
            name="ranger_policy_labels",
            joinColumns = {
                    @JoinColumn(name = "labelId"),
                    @JoinColumn(name = "labelVersionNo")
            },
            inverseJoinColumns = @JoinColumn(name = "rangerPolicyId")
    )
    Set<RangerPolicy> rangerPolicies;

    /**
     * Two versions are equal when their effective persistent classes match and both key parts
     * match. An instance without a labelId equals only itself, so unsaved versions do not collapse
     * together in a set.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // A lazy proxy's runtime class is a generated subclass, so the persistent class is read
        // from its initializer. Without this, a proxy and the loaded entity for the same row would
        // compare unequal.
        Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy) o).getHibernateLazyInitializer().getPersistentClass() : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass() : this.getClass();
        // Instances of two different entity subclasses that share labelId 7 and version 1 are
        // unequal here because their classes differ.
        if (thisEffectiveClass != oEffectiveClass) return false;
        LabelVersion that = (LabelVersion) o;
        return getLabelId() != null && Objects.equals(getLabelId(), that.getLabelId())
                && Objects.equals(getLabelVersionNo(), that.getLabelVersionNo());
    }

    @Override
    public final int hashCode() {
        // The hash depends only on the persistent class, so it stays the same before and after ids
        // are assigned on save and agrees with equals for proxies. Every version of one class
        // shares this value.
        return this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass().hashCode() : getClass().hashCode();
    }


}
