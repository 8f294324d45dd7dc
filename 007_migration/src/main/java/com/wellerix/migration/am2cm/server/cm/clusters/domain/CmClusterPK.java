/*
 * Holds the two-part key of CmCluster, with equality matching the entity's: both parts must be set
 * and equal.
 */
package com.wellerix.migration.am2cm.server.cm.clusters.domain;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class CmClusterPK implements Serializable {
    private Long cmServerId;
    private String clusterId;

    /**
     * Overrides the Lombok-generated equality, so two separate keys with a null part never match,
     * though one instance still equals itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && Hibernate.getClass(this) == Hibernate.getClass(o)) {
            CmClusterPK that = (CmClusterPK) o;
            return cmServerId != null && Objects.equals(cmServerId, that.cmServerId) && clusterId != null
                    && Objects.equals(clusterId, that.clusterId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal keys always hash alike, keeping lookups by id consistent.
        return Objects.hash(cmServerId, clusterId);
    }
}
