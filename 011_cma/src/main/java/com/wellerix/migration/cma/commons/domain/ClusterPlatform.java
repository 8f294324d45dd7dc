/*
 * Lists cluster platforms. getClusterPlatform matches a name exactly and case-sensitively, so
 * null, "aws" or any other text yields UNKNOWN.
 */
package com.wellerix.migration.cma.commons.domain;

import org.apache.commons.lang3.StringUtils;

public enum ClusterPlatform {
    ONPREM,
    EKS,
    AWS,
    AZURE,
    GCP,
    YARN,
    UNKNOWN;

    public static ClusterPlatform getClusterPlatform(String clusterPlatform) {
        for (ClusterPlatform cp : ClusterPlatform.values()) {
            if (StringUtils.equals(cp.name(), clusterPlatform)) {
                return cp;
            }
        }
        return UNKNOWN;
    }
}
