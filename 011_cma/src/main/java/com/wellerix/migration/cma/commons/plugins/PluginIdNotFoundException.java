/*
 * Not-found error carrying a caller-supplied message about a missing plugin id.
 */
package com.wellerix.migration.cma.commons.plugins;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class PluginIdNotFoundException extends NotFoundException {

    public PluginIdNotFoundException(String message) {
        super(message);
    }

}
