package com.wellerix.migration.cma.master.core.loader.ozone.model;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Model of a folder inside an Ozone bucket. Folders nest: each one may hold further folders.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OzoneFolder {

    /**
     * Id of the stored location, when the folder is already known.
     */
    private Long id;

    /**
     * Name of the folder (one path segment, not the whole path).
     */
    @NotBlank(message = "Folder name is required")
    private String name;

    private String owner;

    private String group;

    /**
     * Permission string, e.g. "drwxr-xr-x".
     */
    private String permission;

    /**
     * Folders within this folder.
     */
    @Valid
    private List<OzoneFolder> folders;
}
