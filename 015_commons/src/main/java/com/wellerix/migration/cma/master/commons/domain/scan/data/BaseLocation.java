/*
 * Persists one filesystem location's metadata as a JPA entity in table fs_location. Single-table
 * inheritance keeps every subclass in that one table, told apart by the storageProtocolType string
 * column. Before each insert or update, a lifecycle hook derives hashedPath from path, and that
 * column is indexed for lookups. The parent link is written only through parentId. Links to
 * Kerberos principals and snapshots load lazily and are left out of JSON and toString.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterKerberosPrincipal;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Entity
@Table(name = "fs_location", indexes = { @Index(columnList = "hashed_path") })
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "storageProtocolType", discriminatorType = DiscriminatorType.STRING)
@ToString
public class BaseLocation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Getter
    @Setter
    private Long id;

    @Embedded
    @Getter
    @Setter
    private ClusterPK clusterId;

    // The save hook overwrites this whenever path is non-null, so a value set by hand does not
    // survive. It must fit in 64 characters.
    @Getter
    @Setter
    @Column(nullable = false, length = 64)
    private String hashedPath;

    @Getter
    @Setter
    @Column(nullable = false, length = 4096)
    private String path;

    @Getter
    @Setter
    private Long replication;

    @Getter
    @Setter
    private LocalDateTime modificationTime;

    @Getter
    @Setter
    private LocalDateTime accessTime;

    @Getter
    @Setter
    private Long preferredBlockSize;

    @Getter
    @Setter
    private Long blocksCount;

    @Getter
    @Setter
    private Long fileSize;

    @Getter
    @Setter
    private Long nsQuota;

    @Getter
    @Setter
    private Long dsQuota;

    @Getter
    @Setter
    private String permission;

    @Getter
    @Setter
    private String userName;

    @Getter
    @Setter
    private String groupName;

    @Getter
    @Setter
    private Long parentId;

    // This mirrors the discriminator column and is read-only to JPA. The stored value comes from
    // the subclass, so calling the setter changes nothing in the table.
    @Getter
    @Setter
    @Column(insertable = false, updatable = false)
    @Enumerated(EnumType.STRING)
    private StorageProtocolType storageProtocolType;

    // @Builder.Default keeps SCANNED for builder-made instances; without it the builder would
    // leave this null. The no-arg constructor gets SCANNED from the initializer.
    @Getter
    @Setter
    @Enumerated(EnumType.STRING)
    @Builder.Default
    private FSLocationStatus locationStatus = FSLocationStatus.SCANNED;

    @Getter
    @Setter
    @Enumerated(EnumType.STRING)
    private MappingStatus mappingStatus;

    // This shares the parentId column but is read-only, so assigning parent alone is never saved.
    // To move a location under another parent, set parentId.
    @ManyToOne
    @JoinColumn(name = "parentId", referencedColumnName = "id", insertable = false, updatable = false)
    @Getter
    @Setter
    private BaseLocation parent;

    // Runs on both persist and update, so the hash follows any later change to path.
    @PrePersist
    @PreUpdate
    void computeHashedPath() {
        // A null path keeps the old hash. Because path is a non-null column, such a row fails to
        // save anyway.
        if (path != null) {
            hashedPath = PathUtils.hashPath(path);
        }
    }

    @Transient
    public boolean isDirectory() {
        // A null permission counts as empty, so it gives false. For example, "drwxr-xr-x" gives
        // true and "-rw-r--r--" gives false.
        return Optional.ofNullable(permission).orElse("").startsWith("d");
    }

    // The cascade leaves out REMOVE, so deleting a location does not delete the principals it
    // links to. Join rows key on the principal column, not on an id.
    @ManyToMany(fetch = FetchType.LAZY, cascade = {
            CascadeType.DETACH,
            CascadeType.MERGE,
            CascadeType.PERSIST,
            CascadeType.REFRESH
    })
    @JoinTable(
            name = "cluster_kerberos_principal_fs_location",
            joinColumns = @JoinColumn(name = "fs_location_id", referencedColumnName = "id"),
            inverseJoinColumns = @JoinColumn(name = "principal", referencedColumnName = "principal")
    )
    @JsonIgnore
    @Getter
    @Setter
    @ToString.Exclude
    private Set<ClusterKerberosPrincipal> kerberosPrincipals;

    // This is the inverse side, owned by BaseSnapshot.replicationFromLocation, so editing this set
    // does not change the stored link. Excluding it from toString stops that method from touching
    // the lazy collection.
    @OneToMany(mappedBy = "replicationFromLocation", fetch = FetchType.LAZY)
    @JsonIgnore
    @Getter
    @Setter
    @ToString.Exclude
    private Set<BaseSnapshot> replicationFromSnapshots;

    // Same as replicationFromSnapshots, but owned by BaseSnapshot.replicationToLocation.
    @OneToMany(mappedBy = "replicationToLocation", fetch = FetchType.LAZY)
    @JsonIgnore
    @Getter
    @Setter
    @ToString.Exclude
    private Set<BaseSnapshot> replicationToSnapshots;
}
