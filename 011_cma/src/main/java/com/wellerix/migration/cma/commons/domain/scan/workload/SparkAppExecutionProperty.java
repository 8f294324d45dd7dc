/*
 * Entity for one property of a scanned Spark run, keyed by the run's three key columns plus
 * sequenceId. It points read-only at its run, which owns and cascades it, and it is the target of
 * the transition properties that give it new values.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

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
 * One property (conf, master, file, ...) of a scanned Spark application run, in command order.
 */
@Entity
@IdClass(SparkAppExecutionPropertyPK.class)
@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SparkAppExecutionProperty {

    /**
     * Key fields must match SparkAppExecutionPropertyPK by name and type.
     */
    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    @Id
    private String executionId;
    /**
     * This is a String, so any ordering on it is textual: "10" sorts before "2" unless the values
     * are padded.
     */
    @Id
    private String sequenceId;

    @Column(columnDefinition = "TEXT")
    private String propertyName;

    @Column(columnDefinition = "TEXT")
    private String propertyValue;

    /**
     * Stored as the enum constant's name.
     */
    @Enumerated(EnumType.STRING)
    private SparkAppLocationType locationType;

    private String sparkUser;

    /**
     * Read-only over the key columns, so the link follows the plain fields; the run side's cascade
     * saves and deletes these rows.
     */
    @ToString.Exclude
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "sourceClusterId", insertable = false, updatable = false),
            @JoinColumn(name = "executionId", referencedColumnName = "executionId", insertable = false, updatable = false)
    })
    private SparkAppExecution sparkAppExecution;

    /**
     * The values transitions gave to this property.
     */
    @ToString.Exclude
    @JsonIgnore
    @OneToMany(mappedBy = "sparkAppExecutionProperty")
    private Set<SparkTransitionAppExecutionProperty> sparkTransitionAppExecutionProperties;
}
