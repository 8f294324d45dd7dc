/*
 * Turns persisted CmaInstance entities into CmaInstanceView objects for the REST layer, copying
 * id, type, status, instance url and managed server url, while hostname, gRPC and SSH settings
 * stay behind; both methods are static and hold no state.
 */
package com.wellerix.migration.cma.core.instances;

import com.wellerix.migration.cma.commons.domain.instances.CmaInstance;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class CmaInstanceMapper {

    /**
     * Keeps the collection's iteration order and returns an empty list for an empty collection.
     */
    public static List<CmaInstanceView> toCmaInstanceViews(Collection<CmaInstance> cmaInstances) {
        return cmaInstances.stream().map(CmaInstanceMapper::toCmaInstanceView).collect(Collectors.toList());
    }

    public static CmaInstanceView toCmaInstanceView(CmaInstance cmaInstance) {
        return CmaInstanceView.builder()
                .instanceId(cmaInstance.getId())
                .instanceType(cmaInstance.getInstanceType())
                .instanceStatus(cmaInstance.getStatus())
                .instanceUrl(cmaInstance.getInstanceUrl())
                .managedServerUrl(cmaInstance.getManagedServerUrl())
                .build();
    }
}
