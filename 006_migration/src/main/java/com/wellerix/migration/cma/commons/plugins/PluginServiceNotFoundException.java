/*
 * Not-found error for a plugin service lookup, with either a fixed message or one naming the
 * plugin id and the requested class.
 */
package com.wellerix.migration.cma.commons.plugins;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class PluginServiceNotFoundException extends NotFoundException {

    public <T> PluginServiceNotFoundException() {
        super("Plugin service not found!!");
    }

    public <T> PluginServiceNotFoundException(String pluginId, Class<T> clazz) {
        super(String.format("Plugin service (pluginId: %s, class: %s) not found!", pluginId, clazz));
    }

}
