/*
 * Maps one Spark property name and value, with its location type, for a target app execution to a
 * JPA row. The row is keyed by six columns through SparkTargetAppExecutionPropertyPK. A lazy,
 * read-only link reaches the parent execution over five of those columns.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Entity model to hold target Spark app execution properties.
 *
 */
@Builder
@Getter
@Setter
@ToString
@Entity
@IdClass(SparkTargetAppExecutionPropertyPK.class)
@AllArgsConstructor
@NoArgsConstructor
public class SparkTargetAppExecutionProperty {

    @Id
    private Long sourceServerId;

    @Id
    private String sourceClusterId;

    @Id
    private Long targetServerId;

    @Id
    private String targetClusterId;

    @Id
    @Column(columnDefinition = "TEXT")
    private String executionId;

    /**
     * The only key column left out of the parent join, so it tells apart many property rows under
     * one execution.
     */
    @Id
    @Column(columnDefinition = "TEXT")
    private String sequenceId;

    @Column(columnDefinition = "TEXT")
    private String propertyName;

    @Column(columnDefinition = "TEXT")
    private String propertyValue;

    /**
     * Stored as the constant's name, so renaming a SparkAppLocationType constant leaves existing
     * rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    private SparkAppLocationType locationType;

    /**
     * Left out of JSON so that serializing a property does not load the lazy parent.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            // Not insertable or updatable because the @Id fields already write these columns. The
            // association only reads them, and they must match the parent's key.
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "sourceClusterId", insertable = false, updatable = false),
            @JoinColumn(name = "executionId", referencedColumnName = "executionId", insertable = false, updatable = false),
            @JoinColumn(name = "targetServerId", referencedColumnName = "targetServerId", insertable = false, updatable = false),
            @JoinColumn(name = "targetClusterId", referencedColumnName = "targetClusterId", insertable = false, updatable = false)
    })
    SparkTargetAppExecution sparkTargetAppExecution;

}
