package com.wellerix.migration.cma.agent.core.git.model;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Result of scanning a Git repository for its file structure.
 *
 * <p>Contains the full list of files/directories in the repository tree.
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class GitScanResult {

    /**
     * The repository URL that was scanned.
     */
    private String repoUrl;

    /**
     * The branch that was scanned.
     */
    private String branch;

    /**
     * Flat list of all file entries in the repository (recursive).
     */
    private List<GitFile> files;
}
