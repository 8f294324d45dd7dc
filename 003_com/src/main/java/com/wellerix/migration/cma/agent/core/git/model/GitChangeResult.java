package com.wellerix.migration.cma.agent.core.git.model;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Result of applying changes to a Git repository (creating a PR/MR/branch).
 *
 * <p>Contains the resulting change number, URL, and branch information.
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class GitChangeResult {

    /**
     * The type of change that was created.
     */
    private GitChangeType changeType;

    /**
     * PR/MR number, or {@code null} for branch-only output.
     */
    private Integer changeNumber;

    /**
     * URL to the created PR/MR, or {@code null} for branch-only output.
     */
    private String changeUrl;

    /**
     * Name of the branch containing the changes.
     */
    private String sourceBranch;

    /**
     * Name of the target branch (typically the base branch).
     */
    private String targetBranch;
}
