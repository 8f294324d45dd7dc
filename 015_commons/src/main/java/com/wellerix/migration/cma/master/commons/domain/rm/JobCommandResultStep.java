/*
 * Stores one step of a JobCommandResult run, keyed by the parent's id, the policy id and a string
 * step index held in column step_index. The parent association reuses both key columns read-only.
 * Setting jobCommandResultId and rmPolicyId therefore links a step to its parent.
 */
package com.wellerix.migration.cma.master.commons.domain.rm;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import java.time.LocalDateTime;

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
@IdClass(JobCommandResultStepPK.class)
public class JobCommandResultStep {
    @Id
    @Setter
    private Long jobCommandResultId;
    @Id
    @Column(name = "step_index")
    private String index;
    @Setter
    @Id
    private Long rmPolicyId;
    private String description;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private String state;
    private String resultMessage;
    private String processes;
    private String commands;
    /**
     * Maps jobCommandResultId to the parent's id and rmPolicyId to the parent's rmPolicyId,
     * matching the parent's two-part key.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "jobCommandResultId", referencedColumnName = "id", insertable = false, updatable = false),
            @JoinColumn(name = "rmPolicyId", referencedColumnName = "rmPolicyId", insertable = false, updatable = false)
    })
    private JobCommandResult jobCommandResult;
}
