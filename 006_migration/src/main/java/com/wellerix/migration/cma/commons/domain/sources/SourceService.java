/*
 * Persists one named service of a source cluster under a three-part key of server id, cluster id
 * and service name, mirrored by SourceServicePK through @IdClass. The link to SourceCluster reuses
 * the first two key columns.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import com.wellerix.migration.cma.commons.sources.ServiceInfo;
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
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

/**
 * Entity mapping for <code>Source Service</code>.
 */
@Entity
@IdClass(SourceServicePK.class)
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class SourceService implements ServiceInfo {

    @Id
    private Long sourceServerId;
    @Id
    private String clusterId;
    @Id
    private String serviceName;
    private String serviceType;
    @JsonBackReference
    @ManyToOne
    @JoinColumns({
            // These are the key columns already written by the @Id fields, so the relation is
            // read-only here and is not mapped twice.
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false),
    })
    private SourceCluster sourceCluster;

    // Equal only when all key parts are set and match
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && Hibernate.getClass(this) == Hibernate.getClass(o)) {
            SourceService that = (SourceService) o;
            return sourceServerId != null && Objects.equals(sourceServerId, that.sourceServerId) && clusterId != null
                    && Objects.equals(clusterId, that.clusterId) && serviceName != null
                    && Objects.equals(serviceName, that.serviceName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Null parts are hashed too: (1, "c1", null) gets a hash but equals only itself.
        return Objects.hash(sourceServerId, clusterId, serviceName);
    }
}
