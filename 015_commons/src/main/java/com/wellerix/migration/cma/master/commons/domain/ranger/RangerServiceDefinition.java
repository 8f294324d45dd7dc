package com.wellerix.migration.cma.master.commons.domain.ranger;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Service definition from Ranger
 * 
 * Stores the service definition which describes resource types and conditions.
 */
@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(
    name = "ranger_service_definition",
    uniqueConstraints = {
        @UniqueConstraint(name = "uk_ranger_svc_def_cluster_service",
                         columnNames = {"source_server_id", "source_cluster_id", "service_name"})
    }
)
public class RangerServiceDefinition {
    
    // The database assigns the id on insert, so it is null before the first save.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Source cluster this service belongs to
     */
    @Embedded
    @AttributeOverrides({
        // These column names must stay in step with the unique constraint on the table. Together
        // with service_name they allow at most one definition per service name in each source
        // cluster. Renaming a column here without also changing the constraint leaves the
        // constraint pointing at columns that no longer exist.
        @AttributeOverride(name = "serverId", column = @Column(name = "source_server_id", nullable = false)),
        @AttributeOverride(name = "clusterId", column = @Column(name = "source_cluster_id", nullable = false))
    })
    private ClusterPK sourceClusterId;

    /**
     * Service instance name, e.g., "Gateway-Sandbox-1-KNOX-1"
     */
    @Column(nullable = false, length = 255)
    private String serviceName;

    /**
     * Service type, e.g., "hdfs", "hive", "yarn", "knox"
     */
    @Column(nullable = false, length = 64)
    private String serviceType;

    /**
     * Complete Ranger service definition JSON
     */
    @Column(nullable = false, columnDefinition = "TEXT")
    private String serviceJson;
}
