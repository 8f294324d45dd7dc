/*
 * Stores a replication manager policy with its text fields, state, S3 settings and links to a
 * source cluster and a transition. All subclasses share one table, and the column rm_policy_class
 * records each row's concrete class. The source cluster and the transition are written as plain
 * key fields. The matching associations are read-only joins on the same columns and serve the CRN
 * and cluster name lookups. Equality follows the entity id.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.plugins.pc.ccm.PCClassicCluster;

import java.util.Objects;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

import net.minidev.json.annotate.JsonIgnore;

import org.hibernate.Hibernate;
import org.hibernate.annotations.Type;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "rm_policy_class")
@Data
@SuperBuilder
@AllArgsConstructor
@NoArgsConstructor
public class RMPolicy {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String description;
    @Builder.Default
    private RMPolicyState rmPolicyState = RMPolicyState.NEW;
    private String statusMsg;
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String s3BucketPath;
    private String s3BucketAccessKey;
    private String s3BucketSecretKey;
    private String s3CredentialName;
    @Embedded
    @JsonIgnore
    private SourceClusterPK sourceClusterId;
    private Long transitionId;

    @JsonIgnore
    @ManyToOne
    @JoinColumns({
            // This join is read-only, so the cluster link changes only by setting sourceClusterId,
            // never through this field.
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false) })
    private PCClassicCluster pcClassicCluster;

    /**
     * This association is also read-only; to link a policy to another transition, set
     * transitionId.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;

    /**
     * Reads through the pcClassicCluster association, so that association must be present before
     * the CRN or the cluster name is requested.
     */
    @Transient
    public String getCrn() {
        return pcClassicCluster.getCrn();
    }

    @Transient
    public String getSourceClusterName() {
        return pcClassicCluster.getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Hibernate.getClass unwraps lazy proxies, so a proxy and a loaded entity of the same
        // class can still match.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o))

            return false;

        RMPolicy that = (RMPolicy) o;

        // A policy that has not been saved has a null id and equals only itself.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // The hash is constant per class, so it stays the same when persisting assigns an id.
        return getClass().hashCode();
    }
}
