/*
 * Carries the minimal view of an HDFS location (id, path, permission, owner, group and mapping
 * status) as an FSLocationPath. The repository's queries build it through the entity constructor,
 * while other callers use the builder or the shorter constructors.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationPath;

import lombok.Builder;

/**
 * Value object for grabbing the minimal object from HDFS location by its IDs or paths.
 */
@Builder
public record HdfsLocationPath(

  Long locationId,

  String path,

  String permission,

  String owner,

  String group,

  MappingStatus mappingStatus) implements FSLocationPath {

  /**
   * Leaves owner, group and mapping status null.
   */
  public HdfsLocationPath(Long locationId, String path, String permission) {
    this(locationId, path, permission, null, null, null);
  }

  /**
   * Leaves owner and group null but keeps the given mapping status.
   */
  public HdfsLocationPath(Long locationId, String path, String permission, MappingStatus status) {
    this(locationId, path, permission, null, null, status);
  }

  /**
   * Copies from the entity, taking owner and group from its user and group names; a null entity
   * throws NullPointerException.
   */
  public HdfsLocationPath(HdfsLocation location) {
    this(location.getId(),
        location.getPath(),
        location.getPermission(),
        location.getUserName(),
        location.getGroupName(),
        location.getMappingStatus());
  }
}
