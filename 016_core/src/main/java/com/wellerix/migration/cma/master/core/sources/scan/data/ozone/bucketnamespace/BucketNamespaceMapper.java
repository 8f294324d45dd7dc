/*
 * Converts bucket records between three shapes: the stored BucketNamespace entity, the
 * BucketNamespaceView used by the API, and the OzoneBucket read from an Ozone client during a
 * scan. toView builds a view from an entity. It nests the volume view and takes the location
 * status from the bucket's change events. It then overlays any pending modify event, so the view
 * shows the requested values rather than the stored ones. The two reverse mappers build entities
 * for saving, either from a request view with the caller's cluster id or from a scanned
 * OzoneBucket with its volume id. Tags are a Map in views and in Ozone metadata, but a single
 * semicolon-separated key=value string in the entity.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespaceChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.LocationUtils;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace.VolumeNamespaceMapper;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.ozone.client.OzoneBucket;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class BucketNamespaceMapper {

    /**
     * Every member is static, so the private constructor stops instances from being made.
     */
    private BucketNamespaceMapper() {

    }

    /**
     * Only the content of the current page is mapped; the original pageable and total element
     * count are passed through so paging metadata stays the same as the source page.
     */
    public static Page<BucketNamespaceView> toViews(Page<BucketNamespace> bucketNamespaces) {
        return new PageImpl<>(
                bucketNamespaces.stream().map(BucketNamespaceMapper::toView).toList(),
                bucketNamespaces.getPageable(), bucketNamespaces.getTotalElements());
    }

    public static List<BucketNamespaceView> toViews(List<BucketNamespace> bucketNamespaces) {
        return bucketNamespaces.stream().map(BucketNamespaceMapper::toView).toList();
    }

    /**
     * A null entity yields null. Null Boolean flags become false through Boolean.TRUE.equals.
     * Location status is computed by LocationUtils from both the change events and the stored
     * status.
     */
    public static BucketNamespaceView toView(BucketNamespace entity) {
        if (entity == null) return null;
        var view = BucketNamespaceView.builder()
                .id(entity.getId())
                .volumeNamespace(VolumeNamespaceMapper.toView(entity.getVolumeNamespace()))
                .name(entity.getName())
                .owner(entity.getOwner())
                .creationTime(entity.getCreationTime())
                .modificationTime(entity.getModificationTime())
                .encryption(entity.getEncryption())
                .replicationType(entity.getReplicationType())
                .replicationFactor(entity.getReplicationFactor())
                .storageTypeClass(entity.getStorageTypeClass())
                .bucketLayout(entity.getBucketLayout())
                .versioningEnabled(Boolean.TRUE.equals(entity.getVersioningEnabled()))
                .snapshottable(Boolean.TRUE.equals(entity.getSnapshottable()))
                .nsQuota(entity.getNsQuota())
                .dsQuota(entity.getDsQuota())
                .usedBytes(entity.getUsedBytes())
                .usedNamespace(entity.getUsedNamespace())
                .tagsMetadata(parseTagsMetadata(entity.getTagsMetadata()))
                .locationStatus(LocationUtils.computeLocationStatus(
                        entity.getBucketNamespaceChangeEvents(), entity.getLocationStatus()))
                .build();
        // This must run after build(), because the overlay writes into the finished view and its
        // values win over the entity's.
        applyPendingModifyOverlay(view, entity.getBucketNamespaceChangeEvents());
        return view;
    }

    /**
     * If LocationUtils finds no pending modify event, the view stays as built. Otherwise only the
     * non-null fields of the event's payload replace view values, and only the nine fields listed
     * below. Example: entity owner "a" and nsQuota 10, payload owner "b" and nsQuota null, gives a
     * view with owner "b" and nsQuota 10. Storage class, versioning, tags and usage always keep
     * the entity's values.
     */
    private static void applyPendingModifyOverlay(
            BucketNamespaceView view, List<BucketNamespaceChangeEvent> events) {
        LocationUtils.findPendingModifyEvent(events)
                .map(BucketNamespaceChangeEvent::getPayloadEntity)
                .ifPresent(payload -> {
                    if (payload.getName() != null) view.setName(payload.getName());
                    if (payload.getOwner() != null) view.setOwner(payload.getOwner());
                    if (payload.getNsQuota() != null) view.setNsQuota(payload.getNsQuota());
                    if (payload.getDsQuota() != null) view.setDsQuota(payload.getDsQuota());
                    if (payload.getBucketLayout() != null) view.setBucketLayout(payload.getBucketLayout());
                    if (payload.getReplicationType() != null) view.setReplicationType(payload.getReplicationType());
                    if (payload.getReplicationFactor() != null) view.setReplicationFactor(payload.getReplicationFactor());
                    if (payload.getEncryption() != null) view.setEncryption(payload.getEncryption());
                    if (payload.getSnapshottable() != null) view.setSnapshottable(payload.getSnapshottable());
                });
    }

    /**
     * Builds an entity from an API view, with the cluster id supplied by the caller rather than
     * read from the view. The view's id is copied, so a null id gives an entity with no id.
     * Creation and modification times, usage counters, snapshottable and location status are not
     * copied and stay unset. An empty or null tag map becomes a null tag string.
     */
    public static BucketNamespace toBucketNamespace(BucketNamespaceView view, ClusterPK clusterId) {
        if (view == null) return null;
        return BucketNamespace.builder()
                .id(view.getId())
                .clusterId(clusterId)
                .name(view.getName())
                .volumeNamespaceId(view.getVolumeNamespaceId())
                .owner(view.getOwner())
                .encryption(view.getEncryption())
                .replicationFactor(view.getReplicationFactor())
                .replicationType(view.getReplicationType())
                .storageTypeClass(view.getStorageTypeClass())
                .bucketLayout(view.getBucketLayout())
                .versioningEnabled(view.isVersioningEnabled())
                .nsQuota(view.getNsQuota())
                .dsQuota(view.getDsQuota())
                .tagsMetadata(formatTagsMetadata(view.getTagsMetadata()))
                .build();
    }

    /**
     * Every bucket gets the same volume id and cluster id, and a null element in the input becomes
     * a null element in the result.
     */
    public static List<BucketNamespace> toBucketNamespace(
            List<OzoneBucket> ozoneBuckets, Long volumeId, ClusterPK clusterId) {
        return ozoneBuckets.stream()
                .map(ozoneBucket -> toBucketNamespace(ozoneBucket, volumeId, clusterId))
                .toList();
    }

    /**
     * Null stays null. Otherwise the instant is converted in the JVM's default time zone, so the
     * stored local times depend on the server's zone setting.
     */
    private static LocalDateTime toLocalDateTime(Instant instant) {
        return Optional.ofNullable(instant)
                .map(i -> LocalDateTime.ofInstant(i, ZoneId.systemDefault()))
                .orElse(null);
    }

    /**
     * Fills a new entity from a scanned bucket and leaves its id unset. Enum values (storage type,
     * replication type, layout) are stored by name(), and a null enum becomes null.
     */
    public static BucketNamespace toBucketNamespace(OzoneBucket ozoneBucket, Long volumeId, ClusterPK clusterId) {
        if (ozoneBucket == null) return null;
        final var builder = BucketNamespace.builder();
        builder.clusterId(clusterId)
                .name(ozoneBucket.getName())
                .volumeNamespaceId(volumeId);
        builder.owner(ozoneBucket.getOwner());
        builder.creationTime(toLocalDateTime(ozoneBucket.getCreationTime()))
                .modificationTime(toLocalDateTime(ozoneBucket.getModificationTime()));

        builder.encryption(ozoneBucket.getEncryptionKeyName())
                .storageTypeClass(Optional.ofNullable(ozoneBucket.getStorageType())
                        .map(Enum::name)
                        .orElse(null));
        // Replication type and factor are set only when the bucket has a replication config;
        // otherwise both stay unset. The factor is whatever getReplication() returns.
        if(ozoneBucket.getReplicationConfig() != null) {
        	builder.replicationType(Optional.ofNullable(ozoneBucket.getReplicationConfig().getReplicationType())
        	                .map(Enum::name)
        	                .orElse(null))
        	        .replicationFactor(ozoneBucket.getReplicationConfig().getReplication());
        }
        // Snapshottable is always set to false here, whatever the bucket's actual state.
        builder.bucketLayout(Optional.ofNullable(ozoneBucket.getBucketLayout())
                        .map(Enum::name)
                        .orElse(null))
                .versioningEnabled(ozoneBucket.getVersioning())
                .snapshottable(false);

        // Metrics fields
        builder.nsQuota(ozoneBucket.getQuotaInNamespace())
                .dsQuota(ozoneBucket.getQuotaInBytes())
                .usedBytes(ozoneBucket.getUsedBytes())
                .usedNamespace(ozoneBucket.getUsedNamespace());

        // Tags metadata
        builder.tagsMetadata(formatTagsMetadata(ozoneBucket.getMetadata()));
        return builder.build();
    }

    /**
     * Parses a semicolon-separated key=value string into a Map.
     * Example: "Key1=value1;Key2=value2" -> {Key1=value1, Key2=value2}
     */
    public static Map<String, String> parseTagsMetadata(String keyValueString) {
        // Null, empty or whitespace-only input gives an empty map rather than null.
        if (StringUtils.isBlank(keyValueString)) {
            return Collections.emptyMap();
        }
        // Trace for "a=1; b = 2 ;;c;=x;a=9". The empty piece is dropped. Each piece is split on
        // its first '=' only, so values may contain '='. "c" has no '=' and is dropped, and "=x"
        // has a blank key and is dropped. " b = 2 " is trimmed to b=2. The second "a" collides
        // with the first, and the merge keeps the first. The result is {a=1, b=2}.
        return Arrays.stream(keyValueString.split(";"))
                .filter(StringUtils::isNotBlank)
                .map(pair -> pair.split("=", 2))
                .filter(parts -> parts.length == 2 && StringUtils.isNotBlank(parts[0]))
                .collect(Collectors.toMap(
                        parts -> parts[0].trim(),
                        parts -> parts[1].trim(),
                        (existing, replacement) -> existing
                ));
    }

    /**
     * Formats a Map into a semicolon-separated key=value string.
     * Example: {Key1=value1, Key2=value2} -> "Key1=value1;Key2=value2"
     */
    public static String formatTagsMetadata(Map<String, String> tagsMap) {
        // A null or empty map gives null, not an empty string.
        if (MapUtils.isEmpty(tagsMap)) {
            return null;
        }
        // Keys and values are written unescaped, so parseTagsMetadata reads them back the same way
        // only when neither contains ';' and keys contain no '='. Pair order follows the map's
        // iteration order.
        return tagsMap.entrySet().stream()
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining(";"));
    }

}
