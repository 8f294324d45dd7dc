/*
 * Converts Ozone bucket data read by the loader into BucketNamespace entities. toEntity builds a
 * new one tied to a cluster and volume, updateEntity overwrites an existing one, and diff passes
 * stored and incoming values to OzoneUtils.putIfDifferent field by field. All three apply the same
 * conversions: enum fields are kept by their name and the space quota is parsed through
 * OzoneUtils.parseDataSize. So diff compares values in the form updateEntity would store.
 */
package com.wellerix.migration.cma.master.core.loader.ozone.mapper;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.core.loader.ozone.model.OzoneBucket;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OzoneBucketMapper {

    private OzoneBucketMapper() {
    }

    /**
     * The bucket's user becomes the owner, its bucket key becomes encryption and its
     * createSnapshot flag becomes snapshottable.
     */
    public static BucketNamespace toEntity(
        OzoneBucket source, Long volumeNamespaceId, ClusterPK clusterId) {
        return BucketNamespace.builder()
            .clusterId(clusterId)
            .volumeNamespaceId(volumeNamespaceId)
            .name(source.getName())
            .owner(source.getUser())
            .nsQuota(source.getNamespaceQuota())
            .dsQuota(OzoneUtils.parseDataSize(source.getSpaceQuota()))
            .bucketLayout(enumToString(source.getLayout()))
            .replicationType(enumToString(source.getReplicationType()))
            .replicationFactor(source.getReplication())
            .encryption(source.getBucketKey())
            .snapshottable(source.getCreateSnapshot())
            .build();
    }

    /**
     * Copies every mapped field, nulls included, over the stored values. The cluster and volume
     * ids are left as they were.
     */
    public static void updateEntity(BucketNamespace existing, OzoneBucket source) {
        existing.setName(source.getName());
        existing.setOwner(source.getUser());
        existing.setNsQuota(source.getNamespaceQuota());
        existing.setDsQuota(OzoneUtils.parseDataSize(source.getSpaceQuota()));
        existing.setBucketLayout(enumToString(source.getLayout()));
        existing.setReplicationType(enumToString(source.getReplicationType()));
        existing.setReplicationFactor(source.getReplication());
        existing.setEncryption(source.getBucketKey());
        existing.setSnapshottable(source.getCreateSnapshot());
    }

    public static Map<String, String> diff(BucketNamespace entity, OzoneBucket source) {
        Map<String, String> diff = new HashMap<>();
        OzoneUtils.putIfDifferent(diff, "name", entity.getName(), source.getName());
        OzoneUtils.putIfDifferent(diff, "owner", entity.getOwner(), source.getUser());
        OzoneUtils.putIfDifferent(diff, "nsQuota", entity.getNsQuota(), source.getNamespaceQuota());
        OzoneUtils.putIfDifferent(diff, "dsQuota", entity.getDsQuota(),
            OzoneUtils.parseDataSize(source.getSpaceQuota()));
        OzoneUtils.putIfDifferent(diff, "bucketLayout", entity.getBucketLayout(),
            enumToString(source.getLayout()));
        OzoneUtils.putIfDifferent(diff, "replicationType", entity.getReplicationType(),
            enumToString(source.getReplicationType()));
        OzoneUtils.putIfDifferent(diff, "replicationFactor", entity.getReplicationFactor(),
            source.getReplication());
        OzoneUtils.putIfDifferent(diff, "encryption", entity.getEncryption(), source.getBucketKey());
        // The snapshot flag is compared only when the source supplies it. Both sides are reduced
        // to true or false, so a stored null and an incoming false are passed as two equal false
        // values.
        if (source.getCreateSnapshot() != null) {
            OzoneUtils.putIfDifferent(diff, "snapshottable",
                Boolean.TRUE.equals(entity.getSnapshottable()),
                Boolean.TRUE.equals(source.getCreateSnapshot()));
        }
        return diff;
    }

    /**
     * Null-safe: a missing enum gives null instead of throwing.
     */
    private static String enumToString(Enum<?> enumValue) {
        return enumValue != null ? enumValue.name() : null;
    }
}
