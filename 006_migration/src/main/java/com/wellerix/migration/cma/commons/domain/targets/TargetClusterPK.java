/*
 * Composite key of TargetCluster that mirrors its two @Id fields, with hand-written equality in
 * place of the one Lombok would generate.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.Hibernate;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TargetClusterPK implements Serializable {
    private Long targetServerId;
    private String clusterId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TargetClusterPK that = (TargetClusterPK) o;

        // A key with a null server id or cluster id equals only itself, so two keys built empty
        // differ even though both give the same hash.
        return this.targetServerId != null && Objects.equals(this.targetServerId, that.targetServerId)
                && this.clusterId != null && Objects.equals(this.clusterId, that.clusterId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.targetServerId, this.clusterId);
    }
}
