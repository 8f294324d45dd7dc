package com.wellerix.migration.cma.master.commons.domain.commands;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.Hibernate;

/**
 * One run of a cluster command on a managed cluster: its state, the command line, the generated
 * ansible files, the evaluated vars (JSON) and, for a command split into sub-commands, the count
 * of succeeded and failed jobs.
 */
@Entity
@SuperBuilder
@Getter
@Setter
@ToString
@NoArgsConstructor
public class ClusterCommandExecution extends CommandExecution {

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "serverId", column = @Column(name = "serverId")),
            @AttributeOverride(name = "clusterId", column = @Column(name = "clusterId"))
    })
    private ManagedClusterPK managedClusterId;

    @Enumerated(EnumType.STRING)
    private ClusterTypeId clusterTypeId;

    /**
     * The id of the ClusterCommandType that was run.
     */
    private String commandType;

    @Enumerated(EnumType.STRING)
    private ClusterCommandExecutionState state;

    @Column(columnDefinition = "TEXT")
    private String command;

    private String inventoryFilePath;
    private String extraVarsFilePath;

    @ToString.Exclude
    @Column(columnDefinition = "TEXT")
    private String vars;

    private LocalDateTime startDateTime;
    private LocalDateTime endDateTime;

    private Integer numOfSucceedJobs;
    private Integer numOfFailedJobs;

    /**
     * Set when the command runs as a step of a transition.
     */
    private Long transitionId;
    private Long transitionStepId;

    @ToString.Exclude
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(name = "commandExecutionId", referencedColumnName = "id", insertable = false, updatable = false)
    private List<ClusterCommandUserSetting> clusterCommandUserSettings;

    @Override
    public int hashCode() {
        // Constant per class, so the hash stays the same when the id is assigned on save.
        return getClass().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        ClusterCommandExecution that = (ClusterCommandExecution) o;
        // Unsaved executions, with a null id, equal only themselves.
        return id != null && Objects.equals(id, that.id);
    }
}
