/*
 * Carries the paths to create HDFS locations for and how to create them. Once validated, the
 * annotations reject an empty list or a null entry. Only the one-argument constructor fills in
 * FOLDER; the builder and the canonical constructor keep a missing creation type as null.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.data.FolderCreationType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;
import java.util.List;

import lombok.Builder;

@Schema(description = "Request to create HDFS locations with specified paths")
@Builder
public record CreateHdfsLocationRequest(
        @Schema(description = "List of HDFS paths to create locations for")
        @NotEmpty(message = "Paths list cannot be empty")
        List<@NotNull(message = "The path must no be null") Path> paths,
        
        @Schema(description = "Type of creation: FOLDER creates only folders, FOLDER_DATABASE also creates a Hive database per path", 
                defaultValue = "FOLDER")
        FolderCreationType creationType
        
) {
    
    /**
     * Convenience constructor that defaults the creation type to FOLDER
     */
    public CreateHdfsLocationRequest(List<Path> paths) {
        this(paths, FolderCreationType.FOLDER);
    }
    
   
}
