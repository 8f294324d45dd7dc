/*
 * Stores one Airflow DAG found by a scan. Its cluster coordinates are plain columns that
 * getClusterPK combines on demand. The DAG source and the trigger and operator details go in TEXT
 * columns. Its CdeAirflowLabels rows are deleted along with it.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An Airflow DAG found by a CDE scan, in a virtual cluster or (with no virtual cluster) uploaded
 * on its own.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CdeAirflow {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Plain columns rather than an embedded ClusterPK; getClusterPK builds the key from serverId
     * and clusterId.
     */
    private Long serverId;
    private String clusterId;
    private Long cdeVirtualClusterId;

    private String dagId;
    private String name;
    private String cron;
    private String airflowVersion;
    private Boolean active;

    /**
     * A TEXT column holds the DAG source without a varchar length cap.
     */
    @Column(columnDefinition = "TEXT")
    private String dagContent;

    @Column(columnDefinition = "TEXT")
    private String triggers;

    /**
     * The DAGs that trigger this one, as text that lookups search with "contains".
     */
    @Column(columnDefinition = "TEXT")
    private String triggeredBy;

    @Column(columnDefinition = "TEXT")
    private String operators;

    /**
     * Stored by enum name; the builder sets it to ACTIVE unless told otherwise.
     */
    @Enumerated(EnumType.STRING)
    @Builder.Default
    private ScanStatus scanStatus = ScanStatus.ACTIVE;

    /**
     * Has no default, so it stays null until a mapping status is set.
     */
    @Enumerated(EnumType.STRING)
    private MappingStatus mappingStatus;

    /**
     * Deleting the DAG deletes its label rows; this side never writes their cdeAirflowId column.
     */
    @JsonIgnore
    @OneToMany(cascade = CascadeType.REMOVE)
    @JoinColumn(name = "cdeAirflowId", referencedColumnName = "id", insertable = false, updatable = false)
    private Set<CdeAirflowLabels> labelVersions;

    /**
     * Builds a new ClusterPK from the two columns on each call, so changing the returned key
     * leaves this entity unchanged.
     */
    public ClusterPK getClusterPK() {
        return ClusterPK.builder()
                .serverId(serverId)
                .clusterId(clusterId)
                .build();
    }
}
