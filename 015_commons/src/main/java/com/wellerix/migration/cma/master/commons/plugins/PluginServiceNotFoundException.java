/*
 * Signals a missing plugin service as a NotFoundException, with either a fixed message or one that
 * names the plugin id and the class.
 */
package com.wellerix.migration.cma.master.commons.plugins;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class PluginServiceNotFoundException extends NotFoundException {

    public <T> PluginServiceNotFoundException() {
        super("Plugin service not found!!");
    }

    public <T> PluginServiceNotFoundException(String pluginId, Class<T> clazz) {
        super("Plugin service (pluginId: %s, class: %s) not found!".formatted(pluginId, clazz));
    }
}
