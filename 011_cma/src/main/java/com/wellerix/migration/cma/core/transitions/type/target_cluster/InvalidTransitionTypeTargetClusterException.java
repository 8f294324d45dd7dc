/*
 * Builds the error raised when a cluster does not fit a transition type's target clusters. The
 * message gives the passed version, the transition type name and the enabled target cluster types.
 */
package com.wellerix.migration.cma.core.transitions.type.target_cluster;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class InvalidTransitionTypeTargetClusterException extends ApiException {
    /**
     * Returns UNDEFINED when the target definitions are null or empty. Otherwise it joins the
     * cluster types of the enabled definitions with '/', e.g. enabled X and Z with a disabled Y
     * give X/Z.
     */
    private static String getTargetCLusterOptions(TransitionType transitionType) {
        if (CollectionUtils.isEmpty(transitionType.getTargetClusterDefinitions())) {
            return "UNDEFINED";
        }

        return transitionType.getTargetClusterDefinitions().stream()
                .filter(TransitionTypeClusterDefinition::isEnabled)
                .map(TransitionTypeClusterDefinition::getClusterType)
                .collect(Collectors.joining("/"));
    }

    public InvalidTransitionTypeTargetClusterException(TransitionType transitionType, String sourceVersion) {
        super("The cluster's version is %1$s. For '%2$s', the cluster must be on %3$s.".formatted(
                sourceVersion,
                transitionType.getName(),
                getTargetCLusterOptions(transitionType)
        ));
    }
}
