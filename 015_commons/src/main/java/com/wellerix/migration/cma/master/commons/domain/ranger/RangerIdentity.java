/*
 * Persists one named Ranger identity (a user, group or role) recorded against a source cluster.
 * The cluster key is embedded as two non-null columns. A unique constraint over those columns plus
 * type and name allows at most one row per cluster, type and name. The index on the two cluster
 * columns serves lookups by cluster alone.
 */
package com.wellerix.migration.cma.master.commons.domain.ranger;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Table(
        uniqueConstraints = @UniqueConstraint(name = "uk_ranger_identity_cluster_type_name",
                columnNames = {"source_server_id", "source_cluster_id", "identity_type", "identity_name"}),
        indexes = @Index(name = "idx_ranger_identity_cluster", columnList = "source_server_id, source_cluster_id")
)
public class RangerIdentity {

    // Assigned by the database on insert, so it is null on a built instance until the entity is
    // saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "serverId", column = @Column(name = "source_server_id", nullable = false)),
            @AttributeOverride(name = "clusterId", column = @Column(name = "source_cluster_id", nullable = false))
    })
    private ClusterPK sourceClusterId;

    // Stored as the constant's name rather than its ordinal, so reordering constants is harmless
    // but renaming one orphans existing rows; 16 characters fits every current name.
    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 16)
    private RangerIdentityType identityType;

    // The column name differs from the field name, and the unique constraint refers to the column
    // name identity_name.
    @Column(name = "identity_name", nullable = false, length = 512)
    private String name;
}
