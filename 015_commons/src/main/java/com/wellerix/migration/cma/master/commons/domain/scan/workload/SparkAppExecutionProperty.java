package com.wellerix.migration.cma.master.commons.domain.scan.workload;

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
import jakarta.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * One property (argument, file, setting) of a scanned Spark application, in submit order
 * (sequenceId). Properties that name a file carry its location type and, once known, the scanned
 * location.
 */
@Entity
@IdClass(SparkAppExecutionPropertyPK.class)
@SuperBuilder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SparkAppExecutionProperty {

    @Id
    private Long serverId;
    @Id
    private String clusterId;
    @Id
    private String executionId;
    @Id
    private String sequenceId;

    private String propertyName;

    @Column(columnDefinition = "TEXT")
    private String propertyValue;

    @Enumerated(EnumType.STRING)
    private SparkAppLocationType locationType;

    private Long locationId;

    /**
     * The user that submitted the application the property was found in.
     */
    private String sparkUser;

    @ToString.Exclude
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "serverId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false),
            @JoinColumn(name = "executionId", referencedColumnName = "executionId", insertable = false, updatable = false)
    })
    private SparkAppExecution sparkAppExecution;

    /**
     * Builds a new key object on each call; not mapped as a column.
     */
    @Transient
    public SparkAppExecutionPropertyPK getId() {
        return new SparkAppExecutionPropertyPK(serverId, clusterId, executionId, sequenceId);
    }
}
