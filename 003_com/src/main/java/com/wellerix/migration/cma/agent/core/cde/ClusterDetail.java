package com.wellerix.migration.cma.agent.core.cde;

import java.util.List;

/**
 * What the private cloud console tells about the base cluster of one environment: the URL of its
 * cluster manager and the services the environment exposes. A missing service list reads as empty.
 */
public record ClusterDetail(String cmUrl, List<ExposedService> exposedServices) {

    public ClusterDetail {
        exposedServices = exposedServices == null ? List.of() : List.copyOf(exposedServices);
    }

    /**
     * One exposed service: its name in the cluster manager and its service type.
     */
    public record ExposedService(String name, String type) {
    }
}
