/*
 * JPA entity for a policy, stored in one table shared with any subclasses, which are told apart by
 * the rm_policy_class column. It holds the policy's state, schedule, storage path and the source
 * and target cluster keys. The source cluster and the transition are loaded as read-only
 * associations from columns that other fields write. The source CRN and cluster name are read
 * through the loaded cluster, and equality depends only on the generated id.
 */
package com.wellerix.migration.cma.commons.domain.rm;

import com.wellerix.migration.cma.commons.domain.ccm.PCClassicCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Transient;

import java.time.ZonedDateTime;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

import org.hibernate.Hibernate;

@Entity
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "rm_policy_class")
public class RMPolicy {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private String description;

    @Builder.Default
    private RMPolicyState rmPolicyState = RMPolicyState.NEW;
    private String statusMsg;

    @Builder.Default
    private Long frequencyInSec = 0L;

    @Builder.Default
    private ZonedDateTime startTime = null;

    /**
     * TEXT keeps long storage paths within the column's limit.
     */
    @Column(columnDefinition="TEXT")
    private String cloudStoragePath;


    /**
     * Renaming the embedded clusterId column keeps the source key and the target key from clashing
     * in the shared table.
     */
    @JsonIgnore
    @Embedded
    @AttributeOverride(name = "clusterId",
            column = @Column(name="source_clusterId"))
    private SourceClusterPK sourceClusterId;

    @JsonIgnore
    @Embedded
    @AttributeOverride(name = "clusterId",
            column = @Column(name="target_clusterId"))
    private TargetClusterPK targetClusterId;

    private String targetCrn;
    private Long transitionId;
    private Long labelId;

    @Builder.Default
    @Enumerated(EnumType.STRING)
    private RMPolicySubmitType rmPolicySubmitType = RMPolicySubmitType.CDP_CLI;

    private String serviceName;

    /**
     * Not persisted; throws NullPointerException when pcClassicCluster is null.
     */
    @Transient
    public String getSourceCrn() {
        return pcClassicCluster.getCrn();
    }

    @Transient
    public String getSourceClusterName() {
        return pcClassicCluster.getName();
    }


    // Read-only association: the join columns are neither inserted nor updated through this mapping.
    @JsonIgnore
    @ManyToOne
    @JoinColumns({
            @JoinColumn(
                    name="sourceServerId",
                    referencedColumnName="sourceServerId",
                    insertable = false, updatable = false),
            @JoinColumn(
                    name="source_ClusterId",
                    referencedColumnName = "clusterId",
                    insertable = false, updatable = false)
    })
    private PCClassicCluster pcClassicCluster;

    /**
     * The transitionId field writes this column; this mapping only reads the linked Transition.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name="transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;

    /**
     * Hibernate.getClass unwraps proxies, so a lazy proxy equals its loaded entity; unsaved
     * policies with a null id are equal only to themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        RMPolicy rmPolicy = (RMPolicy) o;
        return id != null && Objects.equals(id, rmPolicy.id);
    }

    /**
     * A per-class constant keeps the hash stable when persisting assigns the id.
     */
    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
