/*
 * Converts Ozone client results into OzoneLocation records marked SCANNED. File statuses become
 * full records with replication, block size and permission data and a caller-given parent id. Bare
 * keys become lighter records with a null parent id and several fields left null, grouped by the
 * directory part of their name.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.domain;

import com.wellerix.migration.cma.agent.core.scanner.ozone.OzoneAgentUtils;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.utils.DateUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.hadoop.ozone.client.OzoneKey;
import org.apache.hadoop.ozone.om.helpers.OzoneFileStatus;

public class OzoneScannerMapper {

    private OzoneScannerMapper() {
    }

    public static List<OzoneLocation> toOzoneLocations(List<OzoneFileStatus> ozoneFileStatuses,
                                                       Long bucketNamespaceId,
                                                       Long parentId) {
        // Every status gets the same bucket namespace id and parent id, so the whole returned list
        // belongs under one parent.
        return ozoneFileStatuses.stream()
                .map(status -> toOzoneLocation(status, bucketNamespaceId, parentId))
                .toList();
    }

    public static OzoneLocation toOzoneLocation(OzoneFileStatus ozoneFileStatus,
                                                Long bucketNamespaceId,
                                                Long parentId) {
        // Permission, user and group are derived together from the key's ACLs, with the directory
        // flag passed along.
        OzoneAgentUtils.LocationPermission locationPermission = OzoneAgentUtils.getPermission(
                ozoneFileStatus.getKeyInfo().getAcls(),
                ozoneFileStatus.isDirectory()
        );
        // The path regex replaces any run of leading slashes, including none, with exactly one, so
        // "a/b" and "//a/b" both become "/a/b"; replication is the replication config's required
        // node count.
        return OzoneLocation.builder()
                .path(ozoneFileStatus.getPath().replaceAll("^/*", "/"))
                .replication((long) ozoneFileStatus.getKeyInfo().getReplicationConfig().getRequiredNodes())
                .modificationTime(DateUtils.toLocalDateTime(ozoneFileStatus.getKeyInfo().getModificationTime()))
                .preferredBlockSize(ozoneFileStatus.getBlockSize())
                .fileSize(ozoneFileStatus.getKeyInfo().getDataSize())
                .permission(locationPermission.permission())
                .userName(locationPermission.userName())
                .groupName(locationPermission.groupName())
                .fileSize(ozoneFileStatus.getKeyInfo().getDataSize())
                .parentId(parentId)
                .bucketNamespaceId(bucketNamespaceId)
                .locationStatus(FSLocationStatus.SCANNED)
                .build();
    }

    // Groups the keys by their parent path; keys without a '/' fall under "".
    public static Map<String, List<OzoneLocation>> toOzoneLocations(List<OzoneKey> ozoneKeys, Long bucketNamespaceId) {
        // For "dir/sub/f.txt" the group key is "dir/sub" with no leading slash, while the location
        // path is "/dir/sub/f.txt"; a key "dir/" lands in group "dir".
        return ozoneKeys.stream()
                .collect(Collectors.groupingBy(
                        key -> key.getName().contains("/") ? key.getName().substring(0, key.getName().lastIndexOf('/')) : "",
                        Collectors.mapping(key -> OzoneScannerMapper.toOzoneLocation(key, bucketNamespaceId), Collectors.toList())));
    }

    /**
     * Unlike the file status variant, this sets no parent id and stores only a type marker as the
     * permission, "-" for files and "d" otherwise; the modification time is passed through epoch
     * milliseconds.
     */
    public static OzoneLocation toOzoneLocation(OzoneKey ozoneKey, Long bucketNamespaceId) {
        return OzoneLocation.builder()
                .path("/" + ozoneKey.getName())
                .replication(null)
                .modificationTime(DateUtils.toLocalDateTime(ozoneKey.getModificationTime().toEpochMilli()))
                .preferredBlockSize(null)
                .blocksCount(null)
                .fileSize(ozoneKey.getDataSize())
                .nsQuota(null)
                .dsQuota(null)
                .permission(ozoneKey.isFile() ? "-" : "d")
                .userName(ozoneKey.getOwner())
                .groupName(null)
                .parentId(null)
                .bucketNamespaceId(bucketNamespaceId)
                .locationStatus(FSLocationStatus.SCANNED)
                .build();
    }
}
