/*
 * Entity for one scanned Spark run, keyed by source server, cluster and execution id as in
 * SparkAppExecutionPK. Its properties are owned and cascaded from here. The metadata and formatted
 * command are read-only one-to-one links that reuse the same three key columns, and the Label side
 * owns the labels.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.wellerix.migration.cma.commons.clients.cm.SparkVersionType;
import com.wellerix.migration.cma.commons.domain.label.Label;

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
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;

import java.io.Serializable;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A Spark application run found by the workload scan of a source cluster.
 */
@Entity
@IdClass(SparkAppExecutionPK.class)
@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SparkAppExecution {

    /**
     * Key fields must match SparkAppExecutionPK by name and type.
     */
    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    @Id
    private String executionId;

    @Column(columnDefinition = "TEXT")
    private String appNames;

    @Column(columnDefinition = "TEXT")
    private String executionCommand;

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

    /**
     * Cascade ALL with orphanRemoval means that saving or deleting the run saves or deletes its
     * properties, and dropping a property from this set deletes its row.
     */
    @ToString.Exclude
    @JsonIgnore
    @OneToMany(mappedBy = "sparkAppExecution", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<SparkAppExecutionProperty> sparkAppExecutionProperties;

    /**
     * Read-only link over the run's own key columns; a metadata row is found only when it carries
     * the same three key values.
     */
    @ToString.Exclude
    @JsonIgnore
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "sourceClusterId", insertable = false, updatable = false),
            @JoinColumn(name = "executionId", referencedColumnName = "executionId", insertable = false, updatable = false)
    })
    private SparkAppMetadata sparkAppMetadata;

    /**
     * The command with its paths formatted, when the formatting step has run.
     */
    @ToString.Exclude
    @JsonIgnore
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            // Resolves because SparkFormattedAppExecution uses SparkAppExecutionPK, so the
            // formatted row carries this run's key.
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "sourceClusterId", insertable = false, updatable = false),
            @JoinColumn(name = "executionId", referencedColumnName = "executionId", insertable = false, updatable = false)
    })
    private SparkFormattedAppExecution sparkFormattedAppExecution;

    /**
     * Inverse side: a change is stored only when it is made through Label's sparkAppExecutions.
     */
    @ToString.Exclude
    @JsonIgnore
    @ManyToMany(mappedBy = "sparkAppExecutions")
    private Set<Label> labels;
}
