/*
 * Converts folder records from the Ozone API into OzoneLocation entities, applies a folder's
 * changes onto an existing entity, and reports those changes as a map from field name to new
 * value. toEntity builds a new row, updateEntity overwrites one in place, and diff computes the
 * same changes without modifying the entity, using the entity's field names as keys.
 */
package com.wellerix.migration.cma.master.core.loader.ozone.mapper;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.core.loader.ozone.model.OzoneFolder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Maps between Ozone API folder model and {@link OzoneLocation} entity.
 */
public class OzoneFolderMapper {

    private OzoneFolderMapper() {
    }

    /**
     * Null owner and group are copied as null, while a null permission falls back to the fixed
     * default mode string.
     */
    public static OzoneLocation toEntity(OzoneFolder folder, String path, Long parentId,
                                         Long bucketNamespaceId, ClusterPK clusterId) {
        return OzoneLocation.builder()
                .clusterId(clusterId)
                .bucketNamespaceId(bucketNamespaceId)
                .path(path)
                .parentId(parentId)
                .permission(folder.getPermission() != null ? folder.getPermission() : "drwxr-xr-x")
                .userName(folder.getOwner())
                .groupName(folder.getGroup())
                .build();
    }

    public static void updateEntity(OzoneLocation existing, OzoneFolder source) {
        // A null source field means no change, so each field is written only when present; the new
        // path is derived from the current path and the new name.
        if (source.getName() != null) {
            existing.setPath(FileUtils.replaceLastPathSegment(existing.getPath(), source.getName()));
        }
        if (source.getOwner() != null) existing.setUserName(source.getOwner());
        if (source.getGroup() != null) existing.setGroupName(source.getGroup());
        if (source.getPermission() != null) existing.setPermission(source.getPermission());
    }

    public static Map<String, String> diff(OzoneLocation entity, OzoneFolder source) {
        Map<String, String> diff = new HashMap<>();
        String oldName = FileUtils.lastName(entity.getPath());
        // A path entry is added only when a name is given and differs from the current last
        // segment, e.g. path /a/b with name b yields no entry.
        if (source.getName() != null && !Objects.equals(oldName, source.getName())) {
            diff.put("path", FileUtils.replaceLastPathSegment(entity.getPath(), source.getName()));
        }
        OzoneUtils.putIfDifferent(diff, "userName", entity.getUserName(), source.getOwner());
        OzoneUtils.putIfDifferent(diff, "groupName", entity.getGroupName(), source.getGroup());
        OzoneUtils.putIfDifferent(diff, "permission", entity.getPermission(), source.getPermission());

        return diff;
    }

}
