package com.wellerix.migration.cma.agent.core.git.model;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Represents a single entry (file or directory) in a Git repository tree.
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class GitFile {

    /**
     * Full path within the repository (e.g. {@code /my-repo/dags/my-dag.py}).
     */
    private String path;

    /**
     * Whether this entry is a directory.
     */
    private boolean directory;

    /**
     * File size in bytes, if known.
     */
    private Long fileSize;

    /**
     * Git SHA hash for the file content (if available).
     */
    private String sha;
}
