package com.wellerix.migration.cma.master.core.scanner.hive;

import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class HiveScannerUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(HiveScannerUtils.class);
    public static final String HIVE_SERVICE_TYPE = "HIVE";

    private HiveScannerUtils() {}

    /**
     * Looks up the host name of the HiveServer2 role of the given cluster.
     *
     * @param clusterClientService the service used to query the cluster's hosts
     * @param cluster the cluster to query
     * @return the host name of the first HiveServer2 role found
     */
    public static String getHiveHostName(
            final ClusterClientService clusterClientService,
            final Cluster cluster) {
        // Only hosts carrying this role descriptor are considered.
        final String roleDescriptor = "HIVE_ON_TEZ::HIVESERVER2";

        final List<String> hiveHostNamesForRoleType;
        try {
            hiveHostNamesForRoleType =
                    clusterClientService.getHostNamesForRoleType(cluster.getServer(),
                            cluster.getClusterId(),
                            roleDescriptor);

            // When several hosts match, the first one in list order is used. An empty list throws
            // the exception caught below.
            return hiveHostNamesForRoleType.get(0); // Takes the first HiveServer2 host
        } catch (IndexOutOfBoundsException e) {
            // Only an empty host list is translated here. Other exceptions propagate unchanged.
            final String errorMessage = "Could not query hiveHostName, no such host exist for role descriptor %s".formatted(roleDescriptor);
            LOGGER.error(errorMessage);
            throw new HiveScannerException(errorMessage, e);
        }
    }
}
