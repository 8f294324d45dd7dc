/*
 * Request body for generating structure mappings automatically, holding a list of mapping
 * requests. Each nested request names the source role type to draw items from, optional filters by
 * collection ID and by collection name, the target role type, and a target base path. The
 * constraint annotations take effect only when a Bean Validation validator checks the object,
 * while the Schema annotations only document the API.
 */
package com.wellerix.migration.cma.master.core.mapping.model;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Builder;

/**
 * The list itself carries no constraint annotations, so these annotations reject neither a null
 * nor an empty list.
 */
@Builder
public record AutoGenerateStructureMappingRequest(List<AutoMappingRequest> mappingRequests) {
    /**
     * Only the two role types are marked not-null, so both label filter lists and targetBasePath
     * may be left null, and nothing here checks the two filters against each other.
     */
    @Builder
    public record AutoMappingRequest(@NotNull(message = "Source Item Role Type is mandatory")
                                     @Schema(description = "The role type of the source items to be considered for automatic mapping. " +
                                                           "This defines the category of the source items in the mapping process.",
                                         example = "HDFS_DATA, OZONE_DATA")
                                     StructureMappingRoleType sourceRoleType,

                                     @Schema(description = "List of selected collection IDs to filter source items. " +
                                                           "If empty or null, no collection filtering is applied.",
                                         example = "[1, 2, 3]")
                                     List<Long> selectedLabelIds,

                                     @Schema(description = "List of selected collection names to filter source items. " +
                                                           "If empty or null, no collection filtering is applied.",
                                         example = "[\"Collection1\", \"Collection2\"]")
                                     List<String> selectedLabelNames,

                                     @NotNull(message = "Target Item Role Type is mandatory")
                                     @Schema(description = "The role type of the target items to which the source items should be mapped. " +
                                                           "This defines the category of the target items in the mapping process.",
                                         example = "HDFS_DATA, OZONE_DATA")
                                     StructureMappingRoleType targetRoleType,

                                     @Schema(description = "The base path in the target system where the items should be mapped to. " +
                                                           "This is typically a directory path or a bucket name, depending on the target system.",
                                         example = "/data/target/, /volume1/bucket1/")
                                     String targetBasePath
    ) {
    }

}
