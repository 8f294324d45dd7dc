/*
 * Carries the Ozone folder paths to create and a creation type. Bean Validation rejects an empty
 * list and any blank path.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location;

import com.wellerix.migration.cma.master.commons.domain.scan.data.FolderCreationType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

@Schema(description = "Request to create Ozone folders with specified paths")
public record CreateOzoneFolderRequest(@NotEmpty(message = "Paths list cannot be empty") @Schema(description = "List of Ozone folder paths to create") List<@NotBlank(message = "The path must no be blank") String> paths,
                                       @Schema(description = "Type of creation: FOLDER creates only folders, FOLDER_DATABASE also creates a Hive database per path", defaultValue = "FOLDER") FolderCreationType creationType) {

    /**
     * Constructor for callers that have only paths. It delegates to the canonical constructor with
     * FOLDER, so the result equals an explicit FOLDER request.
     */
    public CreateOzoneFolderRequest(List<String> paths) {
        this(paths, FolderCreationType.FOLDER);
    }
}
