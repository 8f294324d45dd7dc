/*
 * Maps a class to its plugin id string through a single lookup method.
 */
package com.wellerix.migration.cma.master.commons.plugins;

public interface PluginDetailsProvider {

    String getPluginId(Class<?> clazz);
}
