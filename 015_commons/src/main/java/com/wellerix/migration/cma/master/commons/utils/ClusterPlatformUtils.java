/*
 * Classifies a cluster platform string as public cloud, private cloud or on-premises by parsing it
 * with ClusterPlatform.getClusterPlatform and comparing the constant. The three groups do not
 * overlap, so at most one check is true for a platform. If parsing returns null, all three give
 * false.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.domain.ClusterPlatform;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;

import java.util.Optional;
import java.util.stream.Stream;

public class ClusterPlatformUtils {

    /**
     * Cluster overloads delegate on the cluster's platform string; a null cluster throws.
     */
    public static boolean isPublicCloudPlatform(Cluster targetCluster) {
        return isPublicCloudPlatform(targetCluster.getClusterPlatform());
    }

    public static boolean isPublicCloudPlatform(String targetClusterPlatform) {
        final ClusterPlatform clusterPlatform = ClusterPlatform.getClusterPlatform(targetClusterPlatform);
        // Public cloud means exactly AWS, AZURE or GCP; the stream filter is only a membership
        // test.
        final Optional<ClusterPlatform> first = Stream.of(ClusterPlatform.AWS, ClusterPlatform.AZURE, ClusterPlatform.GCP)
                .filter(cp -> cp == clusterPlatform).findFirst();
        return first.isPresent();
    }

    public static boolean isPrivateCloudPlatform(Cluster targetCluster) {
        return isPrivateCloudPlatform(targetCluster.getClusterPlatform());
    }

    public static boolean isPrivateCloudPlatform(String targetClusterPlatform) {
        final ClusterPlatform clusterPlatform = ClusterPlatform.getClusterPlatform(targetClusterPlatform);
        // Only EKS counts as private cloud.
        final Optional<ClusterPlatform> first = Stream.of(ClusterPlatform.EKS)
                .filter(cp -> cp == clusterPlatform).findFirst();
        return first.isPresent();
    }

    public static boolean isOnPremPlatform(Cluster targetCluster) {
        return isOnPremPlatform(targetCluster.getClusterPlatform());
    }

    public static boolean isOnPremPlatform(String targetClusterPlatform) {
        final ClusterPlatform clusterPlatform = ClusterPlatform.getClusterPlatform(targetClusterPlatform);
        // Only ONPREM counts; an identity comparison is enough for enum constants.
        return ClusterPlatform.ONPREM == clusterPlatform;
    }
}
