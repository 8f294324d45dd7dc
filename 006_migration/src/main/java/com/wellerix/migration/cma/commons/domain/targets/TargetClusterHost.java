/*
 * Maps one host of a target cluster, keyed by server id, cluster id and host name, with a back
 * link to its cluster, and bases equality and hashing only on those three key fields.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.Hibernate;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Entity
@IdClass(TargetClusterHostPK.class)
public class TargetClusterHost {
    @Id
    private Long targetServerId;
    @Id
    private String clusterId;
    @Id
    private String hostName;

    @ManyToOne
    @JsonBackReference
    @JoinColumns({
            // These join columns are the key fields above, so the link is read-only and only the
            // id fields write the columns.
            @JoinColumn(name = "targetServerId", referencedColumnName = "targetServerId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private TargetCluster targetCluster;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps proxies, so a lazy proxy can equal a loaded host of the same
        // entity class.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TargetClusterHost that = (TargetClusterHost) o;

        // A host with any null key part equals only itself, so unsaved hosts kept in one set stay
        // distinct.
        return this.targetServerId != null && Objects.equals(this.targetServerId, that.targetServerId)
                && this.clusterId != null && Objects.equals(this.clusterId, that.clusterId)
                && this.hostName != null && Objects.equals(this.hostName, that.hostName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.targetServerId, this.clusterId, this.hostName);
    }

}
