/*
 * Stores one job command run for an RMPolicy, keyed by its own id together with the policy id
 * through JobCommandResultPK. The policy link and the step list are mapped onto the same
 * rmPolicyId column and hidden from JSON output. Steps are owned here: saves and deletes cascade
 * to them.
 */
package com.wellerix.migration.cma.master.commons.domain.rm;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Entity
@IdClass(JobCommandResultPK.class)
public class JobCommandResult {
    @Id
    private Long id;
    /**
     * Both a key part and the join column to RMPolicy. The rmPolicy association cannot insert or
     * update this column, so only this field writes it.
     */
    @Setter
    @Id
    private Long rmPolicyId;
    /**
     * The embedded cluster key's columns are stored in this entity's own table.
     */
    @JsonIgnore
    @Embedded
    @Setter
    private ClusterPK clusterId;
    private String name;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private String status;
    private String resultMessage;
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "rmPolicyId",referencedColumnName = "id",insertable=false, updatable=false)
    private RMPolicy rmPolicy;
    /**
     * With orphanRemoval, removing a step from this list deletes its row. Each step points back
     * through its jobCommandResult field.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "jobCommandResult",fetch = FetchType.LAZY,
            cascade = CascadeType.ALL, orphanRemoval = true)
    private List<JobCommandResultStep> jobCommandResultSteps;
}
