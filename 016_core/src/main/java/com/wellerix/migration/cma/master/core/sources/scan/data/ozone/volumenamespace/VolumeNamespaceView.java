/*
 * Lombok data class for an Ozone volume: cluster, name and service, ownership and permissions,
 * timestamps, reference count, quotas with usage, tags and scan status.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An Ozone volume as shown to the user and as sent in create and update requests.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class VolumeNamespaceView {
    private Long id;
    /**
     * Held as a ClusterPK object, not as a plain string id.
     */
    private ClusterPK clusterId;
    private String name;
    private String serviceId;
    private String admin;
    private String owner;
    private String userName;
    private String groupName;
    private String permission;
    private LocalDateTime creationTime;
    private LocalDateTime modificationTime;
    private Long refCount;
    /**
     * Quotas and usage counts are boxed Long, so unset values stay null rather than 0.
     */
    private Long nsQuota;
    private Long dsQuota;
    private Long usedNamespace;
    private Map<String, String> tagsMetadata;
    private FSLocationStatus locationStatus;
}
