package com.wellerix.migration.cma.agent.core.git;

/**
 * Shared constants for Git-related identifiers in the CMA agent.
 */
public final class GitConstants {

    private static final String GIT_CLUSTER_ID = "git";

    public static final String GIT_CLUSTER_DISPLAY_NAME = "Git Repository";

    /**
     * Returns the clusterId used for Git repository clusters.
     *
     * @param baseClusterName the base cluster name (e.g., "prod")
     * @return "prod-git"
     */
    public static String getGitClusterId(String baseClusterName) {
        // There is no null check, so a null base name yields "null-git".
        return baseClusterName + "-" + GIT_CLUSTER_ID;
    }

    private GitConstants() {
    }
}
