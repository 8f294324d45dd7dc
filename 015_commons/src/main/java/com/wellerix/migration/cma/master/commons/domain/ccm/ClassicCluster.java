/*
 * JPA entity with a composite key of server id, cluster id and location type, declared through
 * ClassicClusterPK, where only the name can be changed after construction. Equality and hashing
 * use those three key fields, while getClusterPK builds a ClusterPK from server id and cluster id
 * only, dropping the location type.
 */
package com.wellerix.migration.cma.master.commons.domain.ccm;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Transient;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@IdClass(ClassicClusterPK.class)
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClassicCluster {
    @Id
    private Long serverId;
    @Id
    private String clusterId;
    @Id
    @Enumerated(EnumType.STRING)
    private ClusterLocationType clusterLocationType;
    private String crn;
    @Setter
    private String name;

    /**
     * Transient so JPA does not treat this derived getter as a mapped property.
     */
    @Transient
    public ClusterPK getClusterPK() {
        return new ClusterPK(serverId, clusterId);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ClassicCluster that = (ClassicCluster) o;
        return Objects.equals(serverId, that.serverId)
                && Objects.equals(clusterId, that.clusterId)
                && clusterLocationType == that.clusterLocationType;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal clusters share a hash, and
        // changing the name leaves the hash unchanged.
        return Objects.hash(serverId, clusterId, clusterLocationType);
    }
}
