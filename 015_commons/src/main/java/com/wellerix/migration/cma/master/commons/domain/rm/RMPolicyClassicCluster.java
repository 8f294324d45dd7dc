/*
 * Join entity that links one RM policy to one classic cluster under a cluster role. Its
 * five-column composite key is declared through RMPolicyClassicClusterPK. The same policy and
 * cluster may appear once per role. The three cluster key columns also serve as a read-only
 * foreign key to ClassicCluster, so the link is set through the plain key fields.
 */
package com.wellerix.migration.cma.master.commons.domain.rm;

import com.wellerix.migration.cma.master.commons.domain.ClusterRoleType;
import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;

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
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Entity
@IdClass(RMPolicyClassicClusterPK.class)
@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "rmpolicy_classic_cluster")
public class RMPolicyClassicCluster {

    @Id
    @Column(name="rmpolicy_id")
    private Long rmPolicyId;
    @Id
    private Long classicClusterServerId;
    @Id
    private String classicClusterClusterId;
    @Id
    @Enumerated(EnumType.STRING)
    private ClusterLocationType classicClusterClusterLocationType;
    @Id
    @Enumerated(EnumType.STRING)
    private ClusterRoleType clusterRoleType;

    /**
     * Lazy and not writable: the cluster is loaded on access from the three key columns, and
     * assigning it changes nothing stored.
     */
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumns({
      // Server id, cluster id and location type together match ClassicCluster's key, so all three
      // must be set for the join to resolve.
      @JoinColumn(name="classicClusterServerId", referencedColumnName="serverId", insertable=false, updatable=false),
      @JoinColumn(name="classicClusterClusterId", referencedColumnName="clusterId", insertable=false, updatable=false),
      @JoinColumn(name="classicClusterClusterLocationType", referencedColumnName="clusterLocationType", insertable=false, updatable=false)
    })
    ClassicCluster classicCluster;

    /**
     * Kept out of the mapping so it is not treated as a persistent property.
     */
    @Transient
    public RMPolicyClassicClusterPK getPK() {
        // Copies the five @Id fields, so the result matches the key used by find or delete by id.
        return RMPolicyClassicClusterPK.builder()
                .rmPolicyId(rmPolicyId)
                .classicClusterServerId(classicClusterServerId)
                .classicClusterClusterId(classicClusterClusterId)
                .classicClusterClusterLocationType(classicClusterClusterLocationType)
                .clusterRoleType(clusterRoleType)
                .build();
    }

}
