/*
 * Builds the not-found error for transition definition lookups, worded by plugin id, by version,
 * by version with a cause, or by source and target cluster type.
 */
package com.wellerix.migration.cma.core.transitions.definitions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionDefinitionNotFoundException extends NotFoundException {

    /**
     * Shared by both version constructors, where %s takes the version string.
     */
    public static final String ERROR_MESSAGE = "TransitionDefinition not found for sourceVersion %s!!";


    public TransitionDefinitionNotFoundException(TransitionPlugin transitionPlugin) {
        super("TransitionDefinition not found for plugin %s!!".formatted(transitionPlugin.getId()));
    }

    public TransitionDefinitionNotFoundException(String sourceVersion) {
        super(ERROR_MESSAGE.formatted(sourceVersion));
    }

    public TransitionDefinitionNotFoundException(String sourceVersion, Throwable cause) {
        super(ERROR_MESSAGE.formatted(sourceVersion), cause);
    }

    /**
     * The positional %1$s and %2$s put source before target, so A and B give "not found for A to
     * 'B' migration".
     */
    public TransitionDefinitionNotFoundException(String sourceClusterType, String targetClusterType) {
        super("TransitionDefinition not found for %1$s to '%2$s' migration".formatted(sourceClusterType, targetClusterType));
    }
}
