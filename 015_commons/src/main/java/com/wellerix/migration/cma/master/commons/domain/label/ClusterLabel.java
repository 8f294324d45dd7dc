package com.wellerix.migration.cma.master.commons.domain.label;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;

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

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "serverId", column = @Column(name = "managedClusterServerId")),
            @AttributeOverride(name = "clusterId", column = @Column(name = "managedClusterClusterId"))
    })
    private ManagedClusterPK managedClusterId;
}
