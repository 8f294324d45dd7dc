/*
 * Builds an API error saying a cluster version doesn't fit a transition type, naming the given
 * version, the type and the type's enabled source cluster types.
 */
package com.wellerix.migration.am2cm.server.transitions.type;

import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;

import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class InvalidTransitionTypeSourceClusterException extends ApiException {

    /**
     * Static so it can run inside the super call. Null or empty definitions give "UNDEFINED";
     * otherwise enabled types are joined by "/", e.g. A and B enabled with C disabled gives "A/B",
     * and none enabled gives an empty string.
     */
    private static String getSourceCLusterOptions(TransitionType transitionType) {

        if (CollectionUtils.isEmpty(transitionType.getSourceClusterDefinitions())) {
           return "UNDEFINED";
        }

        return transitionType.getSourceClusterDefinitions().stream()
                .filter(TransitionTypeSourceClusterDefinition::isEnabled)
                .map(TransitionTypeSourceClusterDefinition::getSourceClusterType)
                .collect(Collectors.joining("/"));
    }

    public InvalidTransitionTypeSourceClusterException(TransitionType transitionType, String sourceVersion) {
        super(String.format("The cluster's version is %1$s. For '%2$s', the cluster must be on %3$s.",
                sourceVersion, transitionType.getName(), getSourceCLusterOptions(transitionType)));
    }
}
