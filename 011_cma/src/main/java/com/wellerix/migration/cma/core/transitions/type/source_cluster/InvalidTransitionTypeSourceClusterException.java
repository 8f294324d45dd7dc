/*
 * Builds the error raised when a cluster's version does not fit a transition type's source
 * clusters. The message gives the version, the transition type name and the enabled source cluster
 * types allowed for it.
 */
package com.wellerix.migration.cma.core.transitions.type.source_cluster;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class InvalidTransitionTypeSourceClusterException extends ApiException {
    /**
     * Returns UNDEFINED when the source definitions are null or empty. Otherwise it joins the
     * cluster types of the enabled definitions with '/', so enabled A and C with a disabled B give
     * A/C.
     */
    private static String getSourceCLusterOptions(TransitionType transitionType) {
        if (CollectionUtils.isEmpty(transitionType.getSourceClusterDefinitions())) {
            return "UNDEFINED";
        }

        return transitionType.getSourceClusterDefinitions().stream()
                .filter(TransitionTypeClusterDefinition::isEnabled)
                .map(TransitionTypeClusterDefinition::getClusterType)
                .collect(Collectors.joining("/"));
    }

    public InvalidTransitionTypeSourceClusterException(TransitionType transitionType, String sourceVersion) {
        super("The cluster's version is %1$s. For '%2$s', the cluster must be on %3$s.".formatted(
                sourceVersion,
                transitionType.getName(),
                getSourceCLusterOptions(transitionType)
        ));
    }
}
