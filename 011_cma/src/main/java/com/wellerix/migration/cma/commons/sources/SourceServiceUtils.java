/*
 * Static lookups over a source cluster's services: collecting their distinct types, or mapping a
 * service type to a service name, optionally after locating the cluster by id inside a server.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.sources.SourceService;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.model.ServiceInfo;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class SourceServiceUtils {

    public static Set<String> getClusterServiceTypes(SourceCluster sourceCluster) {
        return sourceCluster.getServices().stream().map(SourceService::getServiceType).collect(Collectors.toSet());
    }

    /**
     * Returns the name of the first service whose type equals serviceType, where Objects.equals
     * lets a null type match a null argument; with no match it throws
     * SourceServiceNotFoundException carrying the type.
     */
    public static String findServiceNameByType(SourceCluster sourceCluster, String serviceType) {
        return sourceCluster.getServices()
                .stream()
                .filter(sourceService -> Objects.equals(sourceService.getServiceType(), serviceType))
                .findFirst()
                .map(ServiceInfo::getServiceName)
                .orElseThrow(() -> new SourceServiceNotFoundException(serviceType));
    }

    /**
     * A missing cluster id fails first with the base ApiException, while a missing service
     * surfaces afterwards as its SourceServiceNotFoundException subclass, so a catch on
     * ApiException covers both.
     */
    public static String findServiceNameByType(SourceServer sourceServer, String sourceClusterId, String serviceType) {
        final SourceCluster sourceCluster = sourceServer.getClusters()
                .stream()
                .filter(sc -> Objects.equals(sc.getClusterId(), sourceClusterId))
                .findFirst()
                .orElseThrow(() -> new ApiException("SourceCLuster not found with id %s".formatted(sourceClusterId)));

        return SourceServiceUtils.findServiceNameByType(sourceCluster, serviceType);
    }
}
