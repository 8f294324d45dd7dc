/*
 * Stores one scanned bucket per cluster in bucket_namespace. The volumeNamespaceId column is
 * writable, and a read-only lazy VolumeNamespace view reads the same column. Change events point
 * back through BucketNamespaceChangeEvent.bucketNamespace and are deleted along with the bucket.
 * The builder sets locationStatus to SCANNED unless another status is given.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * An Ozone bucket as scanned on a cluster: its volume, policies, features, quotas and usage.
 */
@Entity
@Table(name = "bucket_namespace", indexes = {@Index(columnList = "name")})
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class BucketNamespace {

    // Assigned by the database identity column on insert, so it is null until the entity is
    // persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "serverId", column = @Column(name = "serverId")),
            @AttributeOverride(name = "clusterId", column = @Column(name = "clusterId"))
    })
    private ClusterPK clusterId;

    // The table index on this column serves lookups by bucket name.
    private String name;

    /**
     * Writes the link to the volume; the volumeNamespace mapping below is read-only.
     */
    private Long volumeNamespaceId;

    // Excluded from toString so that printing a bucket does not trigger a lazy load.
    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "volumeNamespaceId", referencedColumnName = "id", insertable = false, updatable = false)
    private VolumeNamespace volumeNamespace;

    private String owner;
    private LocalDateTime creationTime;
    private LocalDateTime modificationTime;
    private String encryption;
    private String replicationFactor;
    private String replicationType;
    private String storageTypeClass;
    private String bucketLayout;
    private Boolean versioningEnabled;
    private Boolean snapshottable;
    private Long nsQuota;
    private Long dsQuota;
    private Long usedBytes;
    private Long usedNamespace;

    // Stored as a TEXT column, so tag metadata is not limited by a varchar length.
    @Column(columnDefinition = "TEXT")
    private String tagsMetadata;

    // Stored by enum name, so renaming a constant breaks existing rows. @Builder.Default keeps
    // SCANNED for builder-made objects, which would otherwise get null.
    @Enumerated(EnumType.STRING)
    @Builder.Default
    private FSLocationStatus locationStatus = FSLocationStatus.SCANNED;

    // Deleting the bucket deletes its events, and removing an event from this list deletes that
    // event. The list is kept out of JSON and toString to avoid lazy loads.
    @JsonIgnore
    @ToString.Exclude
    @OneToMany(mappedBy = "bucketNamespace", cascade = CascadeType.REMOVE, orphanRemoval = true, fetch = FetchType.LAZY)
    private List<BucketNamespaceChangeEvent> bucketNamespaceChangeEvents;
}
