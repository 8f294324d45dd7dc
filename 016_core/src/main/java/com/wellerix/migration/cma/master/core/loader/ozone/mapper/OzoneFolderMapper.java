/*
 * Converts Ozone folder data into OzoneLocation entities, updates existing ones and reports
 * differing fields. A folder's name is treated as the last segment of the entity's path. Updates
 * and diff rewrite that segment through FileUtils instead of storing the name on its own.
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

public class OzoneFolderMapper {

    private OzoneFolderMapper() {
    }

    /**
     * Path, parent and bucket ids come from the caller. Only owner, group and permission come from
     * the folder, with a fixed default permission string when the folder has none.
     */
    public static OzoneLocation toEntity(
        OzoneFolder folder, String path, Long parentId, Long bucketNamespaceId, ClusterPK clusterId) {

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

    /**
     * Only non-null source fields are applied, so a partial folder record leaves the other stored
     * values untouched.
     */
    public static void updateEntity(OzoneLocation existing, OzoneFolder source) {
        if (source.getName() != null) {
            existing.setPath(FileUtils.replaceLastPathSegment(existing.getPath(), source.getName()));
        }
        if (source.getOwner() != null) {
            existing.setUserName(source.getOwner());
        }
        if (source.getGroup() != null) {
            existing.setGroupName(source.getGroup());
        }
        if (source.getPermission() != null) {
            existing.setPermission(source.getPermission());
        }
    }

    public static Map<String, String> diff(OzoneLocation entity, OzoneFolder source) {
        Map<String, String> diff = new HashMap<>();
        String oldName = FileUtils.lastName(entity.getPath());
        // The name is compared with the last segment of the stored path. A change is recorded
        // under the key path as the rewritten full path.
        if (source.getName() != null && !Objects.equals(oldName, source.getName())) {
            diff.put("path", FileUtils.replaceLastPathSegment(entity.getPath(), source.getName()));
        }
        // These three are passed to putIfDifferent even when the source value is null, whereas
        // updateEntity skips nulls.
        OzoneUtils.putIfDifferent(diff, "userName", entity.getUserName(), source.getOwner());
        OzoneUtils.putIfDifferent(diff, "groupName", entity.getGroupName(), source.getGroup());
        OzoneUtils.putIfDifferent(diff, "permission", entity.getPermission(), source.getPermission());
        return diff;
    }
}
