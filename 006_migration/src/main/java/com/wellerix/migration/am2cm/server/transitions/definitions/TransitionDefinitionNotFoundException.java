/*
 * Not-found error for a transition definition, with a message that names either a plugin id or a
 * source version, optionally carrying a cause.
 */
package com.wellerix.migration.am2cm.server.transitions.definitions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionDefinitionNotFoundException extends NotFoundException {

    /**
     * Only the two source-version constructors use this format; the plugin constructor formats its
     * own message.
     */
    public static final String ERROR_MESSAGE = "TransitionDefinition not found for sourceVersion %s!!";

    /**
     * Calls getId on the plugin, so a null plugin throws NullPointerException before the exception
     * is built.
     */
    public TransitionDefinitionNotFoundException(TransitionPlugin transitionPlugin) {
        super(String.format("TransitionDefinition not found for plugin %s!!", transitionPlugin.getId()));
    }

    public TransitionDefinitionNotFoundException(String sourceVersion) {
        super(String.format(ERROR_MESSAGE, sourceVersion));
    }

    public TransitionDefinitionNotFoundException(String sourceVersion, Throwable cause) {
        super(String.format(ERROR_MESSAGE, sourceVersion), cause);
    }
}
