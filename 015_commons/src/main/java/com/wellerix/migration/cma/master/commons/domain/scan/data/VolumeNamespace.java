/*
 * Stores one scanned Ozone volume per row, keyed by a generated id and scoped to a cluster by the
 * embedded ClusterPK. A volume built through the builder starts with locationStatus SCANNED.
 * Removing a volume also removes its change events, and events taken out of the list are deleted
 * as orphans.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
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
 * An Ozone volume as scanned on a cluster: ownership, ACL, quotas and usage.
 */
@Entity
@Table(name = "volume_namespace", indexes = {@Index(columnList = "name")})
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class VolumeNamespace {

    // Assigned by the database on insert, so it stays null until the volume is saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // The overrides map the embedded key's two parts to plain serverId and clusterId columns, the
    // same names HiveTable uses.
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "serverId", column = @Column(name = "serverId")),
            @AttributeOverride(name = "clusterId", column = @Column(name = "clusterId"))
    })
    private ClusterPK clusterId;

    // The table's index on name is not unique, so lookups by name can return more than one volume.
    private String name;
    private String serviceId;
    private String admin;
    private String owner;
    private String userName;
    private String groupName;
    private String permission;
    // LocalDateTime carries no zone, so these times are stored without an offset.
    private LocalDateTime creationTime;
    private LocalDateTime modificationTime;
    // Boxed numbers, so a value the scan did not report stays null rather than reading as zero.
    private Long nsQuota;
    private Long dsQuota;
    private Long usedNamespace;
    private Long refCount;

    // Stored as TEXT, so tag metadata is not limited by a default string column length.
    @Column(columnDefinition = "TEXT")
    private String tagsMetadata;

    // With @Builder.Default the builder also sets SCANNED; without it, a built volume would have a
    // null status.
    @Enumerated(EnumType.STRING)
    @Builder.Default
    private FSLocationStatus locationStatus = FSLocationStatus.SCANNED;

    /**
     * Deleting the volume deletes its change events.
     */
    @JsonIgnore
    @ToString.Exclude
    @OneToMany(mappedBy = "volumeNamespace", cascade = jakarta.persistence.CascadeType.REMOVE, orphanRemoval = true, fetch = FetchType.LAZY)
    private List<VolumeNamespaceChangeEvent> volumeNamespaceChangeEvents;
}
