/*
 * Static lookups over a cluster's services. They either collect the set of service types or
 * resolve a service type to the name of its first matching service. The Server overload first
 * finds the cluster by id, and the role-type overload first maps the role to a service type. Both
 * then reuse the Cluster lookup, so a failed lookup ends in an exception rather than null.
 */
package com.wellerix.migration.cma.master.commons.sources;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.model.ServiceInfo;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class SourceServiceUtils {

    private SourceServiceUtils() {
    }

    public static Set<String> getClusterServiceTypes(Cluster sourceCluster) {

        // Duplicate service types collapse into a single set entry, and the services' order is not
        // kept.
        return sourceCluster.getServices().stream()
                .map(ClusterService::getServiceType)
                .collect(Collectors.toSet());
    }


    public static String findServiceNameByType(Cluster cluster, String serviceType) {
        // Objects.equals makes the match null-safe, so a null serviceType matches a service whose
        // type is null. A matching service with a null name leaves the Optional empty and also
        // ends in SourceServiceNotFoundException.
        return cluster.getServices().stream()
                .filter(sourceService -> Objects.equals(sourceService.getServiceType(), serviceType))
                .findFirst()
                .map(ServiceInfo::getServiceName)
                .orElseThrow(() -> new SourceServiceNotFoundException("Cluster '%s' doesn't have the service type '%s'".formatted(cluster.getClusterId(), serviceType)));
    }

    public static String findServiceNameByType(Server server, String clusterId, String serviceType) {
        // Throws ApiException naming the id when no cluster on the server matches; if several
        // clusters share the id, the first one wins.
        Cluster sourceCluster = server.getClusters().stream()
                .filter(sc -> Objects.equals(sc.getClusterId(), clusterId))
                .findFirst().orElseThrow(() -> new ApiException("SourceCLuster not found with id %s".formatted(clusterId)));
        return findServiceNameByType(sourceCluster, serviceType);
    }


    public static String findServiceNameByType(Cluster cluster, StructureMappingRoleType roleType) {
        // Only HDFS_DATA and OZONE_DATA map to a service type; for example, HDFS_DATA resolves
        // through the "HDFS" service. Any other role throws ApiException, and a null role throws
        // NullPointerException from the switch.
        String serviceType = switch (roleType) {
            case HDFS_DATA -> "HDFS";
            case OZONE_DATA -> "OZONE";
            default -> throw new ApiException("Role type not defined in the map: %s".formatted(roleType));
        };
        return findServiceNameByType(cluster, serviceType);
    }
}
