package com.wellerix.migration.cma.master.core.sources.scan.data.ozone;

import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationPath;

import lombok.Builder;

/**
 * Facilitating the fsLocation builder pattern with a constructor overload 
 * to allow object conversion from OzoneLocation to OzoneLocationPath.
 * OzoneLocationPath can be directly generated with the builder pattern and
 * does not require constructing using OzoneLocation as its argument
 */
@Builder
public record OzoneLocationPath(
    Long locationId,
    String path,
    Long bucketId,
    String permission,
    String owner,
    String group,
    MappingStatus mappingStatus
) implements FSLocationPath {
    
    /**
     * Leaves owner, group and mappingStatus null; use the builder or the full constructor when
     * those are known.
     */
    public OzoneLocationPath(Long locationId, String path, Long bucketId, String permission) {
        this(locationId, path, bucketId, permission, null, null, null);
    }

    /**
     * Copies an entity field by field: userName becomes owner, groupName becomes group,
     * bucketNamespaceId becomes bucketId.
     */
    public OzoneLocationPath(OzoneLocation ozoneLocation) {
        this(
            ozoneLocation.getId(),
            ozoneLocation.getPath(),
            ozoneLocation.getBucketNamespaceId(),
            ozoneLocation.getPermission(),
            ozoneLocation.getUserName(),
            ozoneLocation.getGroupName(),
            ozoneLocation.getMappingStatus()
        );
    }
}
