/*
 * Hook for building the TransitionAdditionalParam attached to a transition or plan. Every default
 * create overload ignores its cluster or plan arguments and only wraps the request property map
 * through createDefaultTransitionAdditionalParam. Implementations can override the overloads that
 * need the source, target or plan. The interface also holds the property keys that
 * TransitionAdditionalParamUtils reads.
 */
package com.wellerix.migration.cma.master.commons.transitions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAdditionalParam;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface TransitionAdditionalParamService {

    Logger LOGGER = LoggerFactory.getLogger(TransitionAdditionalParamService.class);
    /**
     * Keys looked up in the additional request property map; createRMPolicies holds policy
     * requests and selectedLabels holds comma-separated cluster label names.
     */
    String CREATE_RM_POLICIES = "createRMPolicies";
    String SELECTED_LABELS = "selectedLabels";

    default TransitionAdditionalParam create(ManagedCluster source, ManagedCluster target,
            Map<String, Object> additionalRequestProperties) {
        return createDefaultTransitionAdditionalParam(additionalRequestProperties);
    }

    default TransitionAdditionalParam create(Plan plan, Map<String, Object> additionalRequestProperties) {
        return createDefaultTransitionAdditionalParam(additionalRequestProperties);
    }

    /**
     * Creates a {@link TransitionAdditionalParam} for a plan without additional request properties.
     *
     * @param plan a {@link Plan}
     * @return a {@link TransitionAdditionalParam} object
     */
    default TransitionAdditionalParam create(Plan plan) {
        // Passes an empty map rather than null, so callers without request properties still get a
        // param with a map.
        return createDefaultTransitionAdditionalParam(Map.of());
    }

    default TransitionAdditionalParam createDefaultTransitionAdditionalParam(Map<String, Object> additionalRequestProperties) {
        return TransitionAdditionalParam.builder().additionalRequestProperties(additionalRequestProperties).build();
    }
}
