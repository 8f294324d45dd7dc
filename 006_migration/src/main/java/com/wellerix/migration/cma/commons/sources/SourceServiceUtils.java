/*
 * Static lookups over the SourceServer and SourceCluster model: collecting a cluster's service
 * types and resolving a service type to a service name. Name resolution always goes through the
 * server's cluster list. So the SourceCluster overload re-finds its cluster by id rather than
 * reading that cluster's own services.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.sources.SourceService;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class SourceServiceUtils {

    public static Set<String> getClusterServiceTypes(SourceCluster sourceCluster) {
        // Collected into a Set, so services sharing a type yield that type once.
        return sourceCluster.getServices().stream()
                .map(SourceService::getServiceType)
                .collect(Collectors.toSet());
    }

    public static String findServiceNameByType(SourceCluster sourceCluster, String serviceType) {
        return findServiceNameByType(sourceCluster.getSourceServer(), sourceCluster.getClusterId(), serviceType);
    }

    public static String findServiceNameByType(SourceServer sourceServer, String sourceClusterId, String serviceType) {
        // Objects.equals makes the id match null-tolerant. If several clusters share the id, the
        // first in stream order wins; if none matches, ApiException is raised.
        SourceCluster sourceCluster = sourceServer.getClusters().stream()
                .filter(sc -> Objects.equals(sc.getClusterId(), sourceClusterId))
                .findFirst()
                .orElseThrow(() -> new ApiException(String.format("SourceCLuster not found with id %s", sourceClusterId)));
        // The first service of the requested type wins; mapping through
        // ServiceInfo::getServiceName relies on SourceService being a ServiceInfo.
        return sourceCluster.getServices().stream()
                .filter(sourceService -> Objects.equals(sourceService.getServiceType(), serviceType))
                .findFirst()
                .map(ServiceInfo::getServiceName)
                .orElseThrow(() -> new ApiException(String.format("ServiceName not found with serviceType %s", serviceType)));
    }
}
