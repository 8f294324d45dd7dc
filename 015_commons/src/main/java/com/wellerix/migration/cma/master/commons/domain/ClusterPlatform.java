/*
 * Maps a platform name to a ClusterPlatform constant by exact, case-sensitive name match, falling
 * back to UNKNOWN for null or unmatched input.
 */
package com.wellerix.migration.cma.master.commons.domain;

import org.apache.commons.lang3.StringUtils;

public enum ClusterPlatform {
    ONPREM, EKS, AWS, AZURE, GCP, YARN, UNKNOWN;

    public static ClusterPlatform getClusterPlatform(String clusterPlatform) {
        for (ClusterPlatform cp : values()) {
            if (StringUtils.equals(cp.name(), clusterPlatform)) {
                return cp;
            }
        }
        return UNKNOWN;
    }
}
