/*
 * Builds an API error that states a cluster's version and lists the source cluster types allowed
 * for the named transition type. The option text comes from a static helper because it must be
 * ready before super is called.
 */
package com.wellerix.migration.cma.master.core.transitions.type.cluster;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class InvalidTransitionTypeSourceClusterException extends ApiException {

    /**
     * Returns UNDEFINED when the definition list is null or empty. Otherwise it joins the enabled
     * SOURCE cluster types with slashes: X and Y give X/Y, and no match gives an empty string.
     */
    private static String getSourceCLusterOptions(TransitionType transitionType) {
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
        super("The cluster's version is %1$s. For '%2$s', the cluster must be on %3$s.".formatted(
                sourceVersion, transitionType.getName(),
                getSourceCLusterOptions(transitionType)));
    }

}
