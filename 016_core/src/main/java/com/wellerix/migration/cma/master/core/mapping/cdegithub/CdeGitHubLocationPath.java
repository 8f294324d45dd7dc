/*
 * Immutable record of a location id, path and mapping status that can be passed wherever a
 * DataLocationPath is accepted.
 */
package com.wellerix.migration.cma.master.core.mapping.cdegithub;

import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.core.sources.scan.data.DataLocationPath;

public record CdeGitHubLocationPath(
    Long locationId,
    String path,
    MappingStatus mappingStatus
) implements DataLocationPath {
}
