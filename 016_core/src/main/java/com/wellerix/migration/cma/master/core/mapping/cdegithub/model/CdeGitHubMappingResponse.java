package com.wellerix.migration.cma.master.core.mapping.cdegithub.model;

import java.util.List;

/**
 * Response for CDE GitHub structure mapping.
 *
 * Contains the DAG mapping, the resource mappings and the created directories.
 */
public record CdeGitHubMappingResponse(
        DagMappingInfo dagMapping,
        List<ResourceMappingInfo> resourceMappings,
        List<String> createdDirectories
) {

    /**
     * Information about a CDE DAG mapping.
     */
    public record DagMappingInfo(
            Long sourceId,
            String targetPath,
            Long targetFileId
    ) {

    }

    /**
     * Information about a CDE Resource mapping.
     */
    public record ResourceMappingInfo(
            Long resourceId,
            String resourceName,
            String poolName,
            String targetPath,
            Long targetFileId
    ) {

    }

}
