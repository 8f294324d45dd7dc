/*
 * JPA entity recording one CDE service found on a cluster. It refers to that cluster only through
 * the plain clusterId and serverId columns, with no JPA relation. This means nothing here checks
 * that the cluster exists.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CdeService {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column
    private String clusterId;
    @Column
    private Long serverId;

    @Column
    private String serviceId;

    @Column
    private String name;

    @Column
    private String status;

    @Column
    private String environmentName;

    /**
     * Builds a new ClusterPK from the current serverId and clusterId on every call rather than
     * storing one, so it always reflects the present field values.
     */
    public ClusterPK getClusterPK() {
        return ClusterPK.builder()
                .serverId(serverId)
                .clusterId(clusterId)
                .build();
    }
}
