/*
 * Stores a Label subtype in the shared label table under discriminator CLUSTER_LABEL. Each row
 * belongs to one managed cluster and owns its ClusterLabelVersion rows, which are deleted along
 * with it.
 */
package com.wellerix.migration.cma.master.commons.domain.label;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A label defined on one managed cluster, used to tag that cluster's scanned data.
 */
@Entity
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@DiscriminatorValue("CLUSTER_LABEL")
public class ClusterLabel extends Label {

    /**
     * The owning cluster's two-part key is stored inline in the label row rather than as a mapped
     * relation.
     */
    @Embedded
    @AttributeOverrides({
            // The overrides store serverId and clusterId as managedClusterServerId and
            // managedClusterClusterId. Queries against the label table must use those column
            // names.
            @AttributeOverride(name = "serverId", column = @Column(name = "managedClusterServerId")),
            @AttributeOverride(name = "clusterId", column = @Column(name = "managedClusterClusterId"))
    })
    private ManagedClusterPK managedClusterId;

    /**
     * All versions of the label; removed with it, together with their assignments.
     */
    @JsonIgnore
    @OneToMany(targetEntity = ClusterLabelVersion.class, cascade = CascadeType.REMOVE)
    @JoinColumn(name = "labelId", referencedColumnName = "id", insertable = false, updatable = false)
    private List<ClusterLabelVersion> versions;
}
