/*
 * Builds an API error for a cluster whose version does not fit the source cluster types a
 * transition type allows. The message lists those allowed types, read from the type's cluster
 * definitions.
 */
package com.wellerix.migration.cma.master.core.transitions.type.cluster;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class InvalidTransitionTypeSourceClusterException extends ApiException {
    /**
     * Joins the cluster types of enabled SOURCE definitions with '/', e.g. enabled A and B give
     * "A/B". UNDEFINED is returned only when the definition list is null or empty. A non-empty
     * list with no enabled SOURCE entry still goes through the join.
     */
    private static String getSourceCLusterOptions(final TransitionType transitionType) {
        if (CollectionUtils.isEmpty(transitionType.getClusterDefinitions())) {
            return "UNDEFINED";
        }
        return transitionType.getClusterDefinitions().stream()
                .filter(def -> "SOURCE".equals(def.getType()))
                .filter(TransitionTypeClusterDefinition::isEnabled)
                .map(TransitionTypeClusterDefinition::getClusterType)
                .collect(Collectors.joining("/"));
    }

    public InvalidTransitionTypeSourceClusterException(TransitionType transitionType, String sourceVersion) {
        // %1$s is the given version, %2$s the transition type's name, and %3$s the option list
        // from the helper above.
        super("The cluster's version is %1$s. For '%2$s', the cluster must be on %3$s."
                 .formatted(sourceVersion, transitionType.getName(), getSourceCLusterOptions(transitionType)));
    }
}
