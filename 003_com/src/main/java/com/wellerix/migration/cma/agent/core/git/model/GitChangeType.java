package com.wellerix.migration.cma.agent.core.git.model;

/**
 * Type of change to apply to a Git repository.
 */
public enum GitChangeType {

    /** Create a GitHub-style pull request. */
    PULL_REQUEST,

    /** Create a GitLab-style merge request. */
    MERGE_REQUEST,

    /** Just push a branch with no automated PR/MR creation. */
    BRANCH
}
