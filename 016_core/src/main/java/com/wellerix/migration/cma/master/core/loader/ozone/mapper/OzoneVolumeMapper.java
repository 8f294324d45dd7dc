/*
 * Converts Ozone volume data into VolumeNamespace entities for a cluster, overwrites existing ones
 * and passes differing fields to OzoneUtils.putIfDifferent. All three parse the space quota
 * through OzoneUtils.parseDataSize.
 */
package com.wellerix.migration.cma.master.core.loader.ozone.mapper;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.core.loader.ozone.model.OzoneVolume;

import java.util.HashMap;
import java.util.Map;

public class OzoneVolumeMapper {

    private OzoneVolumeMapper() {
    }

    public static VolumeNamespace toEntity(OzoneVolume source, ClusterPK clusterId) {
        // serviceId is set to an empty string here rather than read from the volume.
        return VolumeNamespace.builder()
            .clusterId(clusterId)
            .name(source.getName())
            .serviceId("")
            .owner(source.getUser())
            .nsQuota(source.getNamespaceQuota())
            .dsQuota(OzoneUtils.parseDataSize(source.getSpaceQuota()))
            .build();
    }

    /**
     * Overwrites name, owner and both quotas, nulls included. The cluster id and serviceId stay as
     * they were.
     */
    public static void updateEntity(VolumeNamespace existing, OzoneVolume source) {
        existing.setName(source.getName());
        existing.setOwner(source.getUser());
        existing.setNsQuota(source.getNamespaceQuota());
        existing.setDsQuota(OzoneUtils.parseDataSize(source.getSpaceQuota()));
    }

    /**
     * Checks the same four fields that updateEntity writes. The quota is parsed first, so it is
     * compared in its stored form.
     */
    public static Map<String, String> diff(VolumeNamespace entity, OzoneVolume source) {
        Map<String, String> diff = new HashMap<>();
        OzoneUtils.putIfDifferent(diff, "name", entity.getName(), source.getName());
        OzoneUtils.putIfDifferent(diff, "owner", entity.getOwner(), source.getUser());
        OzoneUtils.putIfDifferent(diff, "nsQuota", entity.getNsQuota(), source.getNamespaceQuota());
        OzoneUtils.putIfDifferent(diff, "dsQuota", entity.getDsQuota(),
            OzoneUtils.parseDataSize(source.getSpaceQuota()));
        return diff;
    }
}
