/*
 * Builds the API error raised when a cluster's version does not suit a transition type's target
 * cluster rules. The message names the given version, the transition type's name, and the allowed
 * target cluster types. Those types are joined with "/", taken from enabled definitions only, or
 * shown as "UNDEFINED" when the type has no target definitions.
 */
package com.wellerix.migration.am2cm.server.transitions.type.target_cluster;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class InvalidTransitionTypeTargetClusterException extends ApiException {

    private static String getTargetCLusterOptions(TransitionType transitionType) {
        // A null or empty list gives "UNDEFINED". Definitions that exist but are all disabled join
        // to an empty string. Enabled types X and Y give "X/Y".
        if (CollectionUtils.isEmpty(transitionType.getTargetClusterDefinitions())) {
            return "UNDEFINED";
        }
        return transitionType.getTargetClusterDefinitions().stream()
                .filter(TransitionTypeClusterDefinition::isEnabled)
                .map(TransitionTypeClusterDefinition::getClusterType)
                .collect(Collectors.joining("/"));
    }

    public InvalidTransitionTypeTargetClusterException(TransitionType transitionType, String sourceVersion) {
        super(String.format("The cluster's version is %1$s. For '%2$s', the cluster must be on %3$s.",
                sourceVersion, transitionType.getName(), getTargetCLusterOptions(transitionType)));
    }
}
