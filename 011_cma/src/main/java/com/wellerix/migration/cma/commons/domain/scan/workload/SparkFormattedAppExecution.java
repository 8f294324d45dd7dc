/*
 * Entity holding one Spark run's formatted command under the run's own key, through
 * SparkAppExecutionPK, so SparkAppExecution can join to it one-to-one on the same three columns.
 * It has no link back to the run and is stored as a separate row beside it.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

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
 * The command of a scanned Spark application run with its paths formatted.
 */
@Entity
@IdClass(SparkAppExecutionPK.class)
@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SparkFormattedAppExecution {

    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    @Id
    private String executionId;

    /**
     * A TEXT column, so long commands are not cut to a default varchar length.
     */
    @Column(columnDefinition = "TEXT")
    private String executionCommand;
}
