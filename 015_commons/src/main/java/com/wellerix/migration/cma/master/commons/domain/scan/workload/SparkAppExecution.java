/*
 * JPA entity for one Spark application run found by a workload scan, keyed by server, cluster and
 * execution id through SparkAppExecutionPK. It owns its property rows, which are saved and deleted
 * with it. It also reads its metadata and label-version rows, which share the same three key
 * columns, without ever writing those columns itself.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.wellerix.migration.cma.master.commons.clients.cm.SparkVersionType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Transient;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A Spark application found by a workload scan: how it was submitted, where its file lives and
 * how often it ran. The key is the cluster and the execution id.
 */
@Entity
@IdClass(SparkAppExecutionPK.class)
@SuperBuilder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SparkAppExecution {

    @Id
    private Long serverId;
    @Id
    private String clusterId;
    @Id
    private String executionId;

    /**
     * The TEXT column definition gives these values the database's text type instead of the
     * default length-limited varchar, so long commands and paths fit.
     */
    @Column(columnDefinition = "TEXT")
    private String appNames;

    @Column(columnDefinition = "TEXT")
    private String executionCommand;

    @Column(columnDefinition = "TEXT")
    private String formattedExecutionCommand;

    @Column(columnDefinition = "TEXT")
    private String path;

    private String fileName;
    private String sparkUser;
    private String sparkVersion;

    /**
     * Stored as the constant's name, so renaming a SparkVersionType constant leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    private SparkVersionType cmSparkVersion;

    private Integer numOfExecution;

    @Column(columnDefinition = "TEXT")
    private String jobUrl;

    /**
     * The scanned location of the application file, once it is known.
     */
    private Long locationId;

    /**
     * This side owns the properties. Cascade ALL saves and deletes them with the execution, and
     * orphanRemoval deletes a property once it is taken out of this set.
     */
    @ToString.Exclude
    @JsonIgnore
    @OneToMany(mappedBy = "sparkAppExecution", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<SparkAppExecutionProperty> sparkAppExecutionProperties;

    @ToString.Exclude
    @JsonIgnore
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "serverId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false),
            @JoinColumn(name = "executionId", referencedColumnName = "executionId", insertable = false, updatable = false)
    })
    private SparkAppMetadata sparkAppMetadata;

    /**
     * The join columns are the key columns of the label rows. Cascade REMOVE deletes every label
     * assignment of this execution when the execution is deleted, while adding or changing labels
     * is done on SparkAppExecutionLabels itself.
     */
    @ToString.Exclude
    @JsonIgnore
    @OneToMany(cascade = CascadeType.REMOVE)
    @JoinColumns({
            @JoinColumn(name = "serverId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false),
            @JoinColumn(name = "executionId", referencedColumnName = "executionId", insertable = false, updatable = false)
    })
    private Set<SparkAppExecutionLabels> labelVersions;

    /**
     * Builds a new key object on each call; not mapped as a column.
     */
    @Transient
    public SparkAppExecutionPK getId() {
        // Two keys built from the same three values are equal, because the key class's @Data
        // equals compares its fields.
        return new SparkAppExecutionPK(serverId, clusterId, executionId);
    }
}
