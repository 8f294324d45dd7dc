/*
 * Read-only view of a location's id, path and mapping status.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;

public interface DataLocationPath {
  Long locationId();
  String path();
  MappingStatus mappingStatus();
}
