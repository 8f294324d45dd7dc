/*
 * Lombok data class for an Ozone bucket: identity, owning volume, timestamps, replication and
 * storage settings, quotas with usage, tags and scan status.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace;

import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace.VolumeNamespaceView;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An Ozone bucket as shown to the user and as sent in create and update requests.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BucketNamespaceView {
    private Long id;
    private String name;
    private Long volumeNamespaceId;
    /**
     * Kept apart from volumeNamespaceId; each is set on its own.
     */
    private VolumeNamespaceView volumeNamespace;
    private String owner;
    private LocalDateTime creationTime;
    private LocalDateTime modificationTime;
    private String encryption;
    private String replicationType;
    private String replicationFactor;
    private String storageTypeClass;
    private String bucketLayout;
    /**
     * A primitive, so it is false when unset, while snapshottable is a Boolean and can stay null.
     */
    private boolean versioningEnabled;
    private Boolean snapshottable;
    /**
     * Quota and usage counts are boxed, so missing values stay null instead of 0.
     */
    private Long nsQuota;
    private Long dsQuota;
    private Long usedBytes;
    private Long usedNamespace;
    /**
     * Free-form tag keys and values.
     */
    private Map<String, String> tagsMetadata;
    private FSLocationStatus locationStatus;
}
