/*
 * Builds the API error raised when a cluster's version does not suit a transition type's source
 * cluster rules. The message names the reported version, the transition type's name, and the
 * allowed source cluster types. Those types are joined with "/", taken from enabled definitions
 * only, or shown as "UNDEFINED" when the type has no source definitions.
 */
package com.wellerix.migration.am2cm.server.transitions.type.source_cluster;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class InvalidTransitionTypeSourceClusterException extends ApiException {

    private static String getSourceCLusterOptions(TransitionType transitionType) {
        // A null or empty list gives "UNDEFINED". A non-empty list with no enabled entries joins
        // to an empty string instead. Two enabled entries of types X and Y give "X/Y".
        if (CollectionUtils.isEmpty(transitionType.getSourceClusterDefinitions())) {
            return "UNDEFINED";
        }
        return transitionType.getSourceClusterDefinitions().stream()
                .filter(TransitionTypeClusterDefinition::isEnabled)
                .map(TransitionTypeClusterDefinition::getClusterType)
                .collect(Collectors.joining("/"));
    }

    public InvalidTransitionTypeSourceClusterException(TransitionType transitionType, String sourceVersion) {
        super(String.format("The cluster's version is %1$s. For '%2$s', the cluster must be on %3$s.",
                sourceVersion, transitionType.getName(), getSourceCLusterOptions(transitionType)));
    }
}
