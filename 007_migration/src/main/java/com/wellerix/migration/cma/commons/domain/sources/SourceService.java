/*
 * Maps one service, keyed by server id, cluster id and service name through SourceServicePK, to
 * its persisted row and links it to the SourceCluster it belongs to. The two cluster key columns
 * are written through the id fields, and the cluster association only reads them back.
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
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@IdClass(SourceServicePK.class)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class SourceService {

    @Id
    private Long sourceServerId;

    @Id
    private String clusterId;

    @Id
    private String serviceName;

    private String serviceType;

    /**
     * The join reuses the sourceServerId and clusterId key columns, so it is read-only. To move a
     * service to another cluster, change the id fields. The association is skipped when the entity
     * is serialized to JSON.
     */
    @ManyToOne
    @JsonBackReference
    @JoinColumns(value = {
        @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId",
                insertable=false, updatable=false),
        @JoinColumn(name = "clusterId", referencedColumnName = "clusterId",
                insertable=false, updatable=false)})
    private SourceCluster sourceCluster;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps proxies, so a lazy proxy can equal the loaded instance of the
        // same entity.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        SourceService that = (SourceService) o;
        // equality is based on the concept of natural identity i.e. a unique business key
        // using a combination of sourceServerId, clusterId, serviceName
        return sourceServerId != null && Objects.equals(sourceServerId, that.sourceServerId) &&
                clusterId != null && Objects.equals(clusterId, that.clusterId) &&
                serviceName != null && Objects.equals(serviceName, that.serviceName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceServerId, clusterId, serviceName);
    }
}
