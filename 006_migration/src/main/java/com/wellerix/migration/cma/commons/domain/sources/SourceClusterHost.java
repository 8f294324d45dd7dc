/*
 * JPA entity for one host of a cluster, keyed by server id, cluster id and host name through
 * SourceClusterHostPK. Its link to the owning SourceCluster reuses the first two key columns, and
 * equality and hashing rest only on the three key fields.
 */
package com.wellerix.migration.cma.commons.domain.sources;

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

/**
 * Host belonging to a source cluster
 */
@Entity
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@IdClass(SourceClusterHostPK.class)
public class SourceClusterHost {

    @Id
    private Long sourceServerId;

    @Id
    private String clusterId;

    @Id
    private String hostName;

    /**
     * Both join columns are the host's own key columns and are marked non-insertable and
     * non-updatable, so the stored parent comes from sourceServerId and clusterId. Setting
     * sourceCluster alone does not change which cluster the row points to.
     */
    @JsonBackReference
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)})
    private SourceCluster sourceCluster;


    /**
     * Ensure equality behavior using ID where available
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ( o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        SourceClusterHost that = (SourceClusterHost) o;

        // A null in any key part makes the result false, so a host with an incomplete key equals
        // only itself. hashCode still accepts nulls, because Objects.hash handles them.
        return this.sourceServerId != null &&
                Objects.equals(this.sourceServerId, that.sourceServerId) &&
                this.clusterId != null && Objects.equals(this.clusterId, that.clusterId) &&
                this.hostName != null && Objects.equals(this.hostName, that.hostName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceServerId, clusterId, hostName);
    }
}
