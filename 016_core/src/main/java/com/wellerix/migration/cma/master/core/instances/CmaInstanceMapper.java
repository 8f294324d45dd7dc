/*
 * Turns stored CMA agent instances into the view objects that the instances REST endpoints return.
 * Only id, type, status and URL are copied; hostname and gRPC URL are not carried over.
 */
package com.wellerix.migration.cma.master.core.instances;

import com.wellerix.migration.cma.master.commons.domain.instances.CmaAgentInstance;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class CmaInstanceMapper {

    /**
     * Keeps the input's iteration order. A null collection throws a NullPointerException because
     * stream() is called on it.
     */
    public static List<CmaInstanceView> toCmaInstanceViews(Collection<CmaAgentInstance> cmaAgentInstances) {
        return cmaAgentInstances.stream()
                .map(CmaInstanceMapper::toCmaInstanceView)
                .collect(Collectors.toList());
    }

    public static CmaInstanceView toCmaInstanceView(CmaAgentInstance cmaAgentInstance) {
        return CmaInstanceView.builder()
                .instanceId(cmaAgentInstance.getId())
                .instanceType(cmaAgentInstance.getInstanceType())
                .instanceStatus(cmaAgentInstance.getStatus())
                .instanceUrl(cmaAgentInstance.getInstanceUrl())
                .build();
    }
}
