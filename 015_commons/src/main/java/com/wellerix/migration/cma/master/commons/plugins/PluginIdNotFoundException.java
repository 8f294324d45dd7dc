/*
 * Signals a missing plugin id as a NotFoundException subtype and passes the caller's message
 * through unchanged.
 */
package com.wellerix.migration.cma.master.commons.plugins;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class PluginIdNotFoundException extends NotFoundException {

    public PluginIdNotFoundException(String message) {
        super(message);
    }
}
