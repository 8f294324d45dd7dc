/*
 * Composite key of a target cluster, made of a server id and a cluster id, with equality that
 * works through Hibernate proxies.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@ToString
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetClusterPK implements Serializable {
    private Long targetServerId;
    private String clusterId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing resolved classes lets a Hibernate proxy of this key match a plain instance.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TargetClusterPK that = (TargetClusterPK) o;
        // A key with a null part never equals another instance. For example, two keys with
        // clusterId null are unequal.
        return targetServerId != null && Objects.equals(targetServerId, that.targetServerId) &&
               clusterId != null && Objects.equals(clusterId, that.clusterId);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal keys hash alike.
        return Objects.hash(targetServerId, clusterId);
    }
}
