/*
 * Names the HDFS locations to delete by id, each at least 1 and the list non-empty once validated,
 * and says whether their subdirectories go too. The primitive flag is false whenever the builder
 * or the request omits it.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Builder;

@Schema(description = "Request to delete HDFS locations by their IDs")
@Builder
public record DeleteHdfsLocationRequest(
        @Schema(description = "List of HDFS location IDs to be deleted")
        @NotEmpty(message = "HDFS location ids must be specified")
        List<@Min(value = 1L, message = "The hdfsLocationId must be greater than 0") Long> hdfsLocationIds,
        
        @Schema(description = "Flag indicating whether to delete subdirectories", defaultValue = "false")
        boolean deleteWithSubdirectories
) {
}
