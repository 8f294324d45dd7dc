/*
 * Holds, as a record, the id, path, permission, owner, group and mapping status of a node
 * location, which callers use instead of the full entity. The shorter constructors leave the
 * fields they omit null.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.node;

import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocation;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationPath;

import lombok.Builder;

/**
 * Immutable DTO class. It wraps everything needed for a node location path.
 */
@Builder
public record NodeLocationPath(Long locationId, String path, String permission,
                               String owner, String group, MappingStatus mappingStatus) implements
        FSLocationPath {

    public NodeLocationPath(Long locationId, String path, String permission) {
        this(locationId, path, permission, null, null, null);
    }

    public NodeLocationPath(Long locationId, String path, String permission, MappingStatus mappingStatus) {
        this(locationId, path, permission, null, null, mappingStatus);
    }

    /**
     * Copies owner and group from the entity's user and group names but always leaves
     * mappingStatus null. The repository's JPQL constructor expressions build results through this
     * form.
     */
    public NodeLocationPath(NodeLocation nodeLocation) {
        this(nodeLocation.getId(), nodeLocation.getPath(), nodeLocation.getPermission(),
                nodeLocation.getUserName(), nodeLocation.getGroupName(), null);
    }
}
