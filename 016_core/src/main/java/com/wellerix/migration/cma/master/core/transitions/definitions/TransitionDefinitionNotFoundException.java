/*
 * Builds the not-found error for a transition definition, with a message naming what was looked
 * up: a plugin id, a source version, or a pair of source and target cluster types.
 */
package com.wellerix.migration.cma.master.core.transitions.definitions;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class TransitionDefinitionNotFoundException extends NotFoundException {

    /**
     * This template is shared by the two constructors that take a source version, and only one of
     * them also keeps a cause.
     */
    public static final String ERROR_MESSAGE = "TransitionDefinition not found for sourceVersion %s!!";

    public TransitionDefinitionNotFoundException(TransitionPlugin transitionPlugin) {
        // The plugin must not be null. A null id is printed as the text null.
        super("TransitionDefinition not found for plugin %s!!".formatted(transitionPlugin.getId()));
    }

    public TransitionDefinitionNotFoundException(String sourceVersion) {
        super(ERROR_MESSAGE.formatted(sourceVersion));
    }

    public TransitionDefinitionNotFoundException(String sourceVersion, Throwable cause) {
        super(ERROR_MESSAGE.formatted(sourceVersion), cause);
    }

    public TransitionDefinitionNotFoundException(String sourceClusterType, String targetClusterType) {
        // The placeholders are positional. A source of A and a target of B give
        // "TransitionDefinition not found for A to 'B' migration", with only the target quoted.
        super("TransitionDefinition not found for %1$s to '%2$s' migration"
                .formatted(sourceClusterType, targetClusterType));
    }
}
