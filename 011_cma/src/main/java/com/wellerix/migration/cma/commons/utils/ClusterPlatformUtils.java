/*
 * Classifies a target cluster platform string as public cloud, private cloud or on-premises. Each
 * TargetCluster overload reads the cluster's platform string and delegates to the String overload.
 * The String overload converts the string with ClusterPlatform.getClusterPlatform and compares the
 * result by identity against a fixed set of enum constants.
 */
package com.wellerix.migration.cma.commons.utils;

import com.wellerix.migration.cma.commons.domain.ClusterPlatform;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

import java.util.Optional;
import java.util.stream.Stream;

public class ClusterPlatformUtils {

    /**
     * The cluster must not be null, because its getter is called directly.
     */
    public static boolean isPublicCloudPlatform(TargetCluster targetCluster) {
        return isPublicCloudPlatform(targetCluster.getClusterPlatform());
    }

    public static boolean isPublicCloudPlatform(String targetClusterPlatform) {
        final ClusterPlatform clusterPlatform = ClusterPlatform.getClusterPlatform(targetClusterPlatform);
        // Returns true only for AWS, AZURE or GCP. Any other converted value, including null,
        // gives false.
        final Optional<ClusterPlatform> first = Stream.of(ClusterPlatform.AWS, ClusterPlatform.AZURE, ClusterPlatform.GCP)
                .filter(cp -> cp == clusterPlatform).findFirst();
        return first.isPresent();
    }

    public static boolean isPrivateCloudPlatform(TargetCluster targetCluster) {
        return isPrivateCloudPlatform(targetCluster.getClusterPlatform());
    }

    public static boolean isPrivateCloudPlatform(String targetClusterPlatform) {
        final ClusterPlatform clusterPlatform = ClusterPlatform.getClusterPlatform(targetClusterPlatform);
        // EKS is the only platform counted as private cloud here.
        final Optional<ClusterPlatform> first = Stream.of(ClusterPlatform.EKS)
                .filter(cp -> cp == clusterPlatform).findFirst();
        return first.isPresent();
    }

    public static boolean isOnPremPlatform(TargetCluster targetCluster) {
        return isOnPremPlatform(targetCluster.getClusterPlatform());
    }

    public static boolean isOnPremPlatform(String targetClusterPlatform) {
        final ClusterPlatform clusterPlatform = ClusterPlatform.getClusterPlatform(targetClusterPlatform);
        // Putting the constant on the left means a null conversion result gives false instead of
        // throwing.
        return ClusterPlatform.ONPREM == clusterPlatform;
    }
}
