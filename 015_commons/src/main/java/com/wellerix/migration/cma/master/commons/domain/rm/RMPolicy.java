/*
 * Persists a replication policy as a JPA entity: its name, state, schedule, target path, source
 * and target cluster keys, service names, snapshot ids, linked transition and job results. Foreign
 * keys are written through the plain id fields, while the matching associations are read-only
 * views joined on those same columns. Links to classic clusters come through two collections on
 * one join column. The getters re-check each row's role, so source and target results stay apart
 * whether or not the Hibernate filter is enabled. Equality depends on the database id.
 */
package com.wellerix.migration.cma.master.commons.domain.rm;

import com.wellerix.migration.cma.master.commons.domain.ClusterRoleType;
import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Transient;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.Hibernate;
import org.hibernate.annotations.Filter;
import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.ParamDef;

/**
 * Subclasses share one table, told apart by the rm_policy_class column. The declared filter
 * narrows a collection only on a session where it has been enabled.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "rm_policy_class")
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@ToString

@FilterDef(name = "clusterRoleTypeFilter", parameters = @ParamDef(name = "CLUSTER_ROLE_TYPE", type = String.class))
public class RMPolicy {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private String description;

    /**
     * Builder.Default keeps this initializer when the builder is used; without it a built policy
     * would start with a null state instead of NEW.
     */
    @Builder.Default
    private RMPolicyState rmPolicyState = RMPolicyState.NEW;
    private String statusMsg;

    @Builder.Default
    private Long frequencyInSec = 0L;

    @Builder.Default
    private ZonedDateTime startTime = null;

    @Column(length = 4096)
    private String targetPath;

    /**
     * Both cluster keys embed the same ClusterPK type, so the overrides give each its own pair of
     * columns; without them the two embeddings would map to the same column names.
     */
    @JsonIgnore
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "serverId", column = @Column(name = "source_server_id")),
            @AttributeOverride(name = "clusterId", column = @Column(name = "source_cluster_id"))
    })
    private ClusterPK sourceClusterId;

    @JsonIgnore
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "serverId", column = @Column(name = "target_server_id")),
            @AttributeOverride(name = "clusterId", column = @Column(name = "target_cluster_id"))
    })
    private ClusterPK targetClusterId;

    /**
     * Only this id writes the column; the transition association reads it with insertable and
     * updatable set to false, so setting the association alone does not store the link.
     */
    private Long transitionId;

    @Enumerated(EnumType.STRING)
    @Builder.Default
    private RMPolicySubmitType rmPolicySubmitType = RMPolicySubmitType.CDP_CLI;

    private String sourceServiceName;
    private String targetServiceName;

    @Enumerated(EnumType.STRING)
    private StructureMappingRoleType targetRoleType;

    private Long sourceBaseSnapshotId;
    private Long sourceCurrentSnapshotId;

    private Long targetBaseSnapshotId;
    private Long targetCurrentSnapshotId;

    /**
     * Read-only view of targetBaseSnapshotId; change the id field to move the link.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "targetBaseSnapshotId", referencedColumnName = "id", insertable = false, updatable = false)
    private BaseSnapshot targetBaseSnapshot;


    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "targetCurrentSnapshotId", referencedColumnName = "id", insertable = false, updatable = false)
    private BaseSnapshot targetCurrentSnapshot;

    /**
     * Both sets join on rmpolicy_id. The filter limits this set to SOURCE rows only when enabled,
     * so otherwise either set can hold every linked row.
     */
    @JsonIgnore
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(name = "rmpolicy_id", referencedColumnName = "id", insertable = false, updatable = false)
    @Filter(name = "clusterRoleTypeFilter", condition = "cluster_role_type = 'SOURCE'")
    private Set<RMPolicyClassicCluster> sourceRmPolicyClassicCluster;

    @JsonIgnore
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(name = "rmpolicy_id", referencedColumnName = "id", insertable = false, updatable = false)
    @Filter(name = "clusterRoleTypeFilter", condition = "cluster_role_type = 'TARGET'")
    private Set<RMPolicyClassicCluster> targetRmPolicyClassicCluster;

    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;

    private String userName;


    /**
     * JobCommandResult.rmPolicy owns the relation, and cascade ALL carries persist, merge and
     * remove from the policy to its results.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "rmPolicy", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private List<JobCommandResult> jobCommandResults;

    /**
     * A null set yields an empty list. Filtering by role again keeps the result correct without
     * the session filter: three linked rows, two of them SOURCE, give two clusters.
     */
    @Transient
    public List<ClassicCluster> getSourceClassicClusters() {
        return Optional.ofNullable(sourceRmPolicyClassicCluster).orElse(Collections.emptySet())
                .stream()
                .filter(rcc -> rcc.getClusterRoleType() == ClusterRoleType.SOURCE)
                .map(RMPolicyClassicCluster::getClassicCluster)
                .toList();
    }

    @Transient
    public List<ClassicCluster> getTargetClassicClusters() {
        return Optional.ofNullable(targetRmPolicyClassicCluster).orElse(Collections.emptySet())
                .stream()
                .filter(rcc -> rcc.getClusterRoleType() == ClusterRoleType.TARGET)
                .map(RMPolicyClassicCluster::getClassicCluster)
                .toList();
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        // Hibernate.getClass unwraps lazy proxies, so a proxy and a loaded instance of the same
        // entity can compare equal.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;

        RMPolicy that = (RMPolicy) o;

        // A policy not yet persisted has a null id and equals only itself.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {

        // The hash is per class, not per id, so it stays the same when persisting assigns an id
        // and the entity can still be found in a hash set.
        return getClass().hashCode();
    }
}
