/*
 * Maps a plugin service class to its plugin id.
 */
package com.wellerix.migration.cma.commons.plugins;

public interface PluginDetailsProvider {

    String getPluginId(Class<?> pluginServiceClass);
    
}
