/*
 * Service record of a source cluster, keyed by server id, cluster id and service name through the
 * SourceServicePK id class. The first two key columns double as the read-only foreign key to its
 * SourceCluster, so the link follows the key fields and is never written through sourceCluster.
 * Equality and hashing use the same three fields.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import com.wellerix.migration.cma.commons.model.ServiceInfo;
import com.fasterxml.jackson.annotation.JsonBackReference;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@IdClass(SourceServicePK.class)
@ToString
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceService implements ServiceInfo {

    @Id
    private Long sourceServerId;

    @Id
    private String clusterId;

    @Id
    private String serviceName;

    private String serviceType;
    private String serviceLink;
    private String serviceVersion;

    @ManyToOne
    @JsonBackReference
    @JoinColumns({
            // Insertable and updatable are false because the @Id fields already map these columns;
            // setting sourceCluster alone changes nothing stored.
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private SourceCluster sourceCluster;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        SourceService that = (SourceService) o;
        // A null key part makes the entity unequal to any other instance, even one with identical
        // fields.
        return sourceServerId != null && Objects.equals(sourceServerId, that.sourceServerId)
                && clusterId != null && Objects.equals(clusterId, that.clusterId)
                && serviceName != null && Objects.equals(serviceName, that.serviceName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceServerId, clusterId, serviceName);
    }
}
