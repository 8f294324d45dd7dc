/*
 * Anything that can report the plugin id it belongs to.
 */
package com.wellerix.migration.cma.commons.plugins;

public interface PluginService {

    String getPluginId();
    
}
