/*
 * Builds an API error for a cluster whose version does not fit the target cluster types a
 * transition type allows. It mirrors the source variant but filters on TARGET definitions.
 */
package com.wellerix.migration.cma.master.core.transitions.type.cluster;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class InvalidTransitionTypeTargetClusterException extends ApiException {
    /**
     * Joins the cluster types of enabled TARGET definitions with '/', e.g. enabled X and Y give
     * "X/Y". UNDEFINED is returned only when the definition list is null or empty.
     */
    private static String getTargetCLusterOptions(final TransitionType transitionType) {
        if (CollectionUtils.isEmpty(transitionType.getClusterDefinitions())) {
            return "UNDEFINED";
        }
        return transitionType.getClusterDefinitions().stream()
                .filter(def -> "TARGET".equals(def.getType()))
                .filter(TransitionTypeClusterDefinition::isEnabled)
                .map(TransitionTypeClusterDefinition::getClusterType)
                .collect(Collectors.joining("/"));
    }

    public InvalidTransitionTypeTargetClusterException(TransitionType transitionType, String sourceVersion) {
        // The parameter named sourceVersion is placed as the cluster's version (%1$s) here too,
        // next to the type's name and the TARGET option list.
        super("The cluster's version is %1$s. For '%2$s', the cluster must be on %3$s."
                .formatted(sourceVersion, transitionType.getName(), getTargetCLusterOptions(transitionType)));
    }
}
