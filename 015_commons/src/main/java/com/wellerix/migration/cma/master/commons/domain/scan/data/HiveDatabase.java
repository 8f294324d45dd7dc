/*
 * Stores one scanned Hive database per cluster in hive_database, indexed by name. Before every
 * insert and update, computeLocationPath recomputes locationPath from locationUri through
 * PathUtils. Code should therefore set locationUri and treat locationPath as derived. Label rows
 * are deleted along with the database, and toString prints only id, clusterId and name.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A Hive database as scanned on a cluster.
 */
@Entity
@Table(name = "hive_database", indexes = {@Index(columnList = "name")})
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
public class HiveDatabase {

    // Identity value assigned on insert, so it is null before the entity is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @ToString.Include
    private Long id;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "serverId", column = @Column(name = "serverId")),
            @AttributeOverride(name = "clusterId", column = @Column(name = "clusterId"))
    })
    @ToString.Include
    private ClusterPK clusterId;

    @ToString.Include
    private String name;

    // Source value for locationPath; the TEXT column allows long URIs.
    @Column(columnDefinition = "TEXT")
    private String locationUri;

    /**
     * The path part of locationUri, kept so databases can be looked up by the storage location
     * they live in.
     */
    @Column(columnDefinition = "TEXT")
    private String locationPath;

    private String owner;
    private String ownerType;

    // Package-private. Deleting the database deletes its HiveDatabaseLabels rows, whose
    // hiveDatabaseId column this side never writes.
    @JsonIgnore
    @OneToMany(cascade = CascadeType.REMOVE)
    @JoinColumn(name = "hiveDatabaseId", referencedColumnName = "id", insertable = false, updatable = false)
    Set<HiveDatabaseLabels> labelVersions;

    /**
     * Keeps locationPath in step with locationUri: the URI without its scheme and authority.
     */
    @PrePersist
    @PreUpdate
    void computeLocationPath() {
        // Runs only when JPA persists or flushes an update, so locationPath on an unsaved or
        // unflushed object can be stale.
        locationPath = PathUtils.extractPathFromUri(locationUri);
    }
}
