/*
 * Plugin service whose id is asked of a PluginDetailsProvider using getClass(), so each subclass
 * is looked up under its own runtime class.
 */
package com.wellerix.migration.cma.commons.plugins;

public class BasePluginService implements PluginService {

    private final PluginDetailsProvider pluginDetailsProvider;

    public BasePluginService(PluginDetailsProvider pluginDetailsProvider) {
        this.pluginDetailsProvider = pluginDetailsProvider;
    }

    @Override
    public String getPluginId() {
        return pluginDetailsProvider.getPluginId(getClass());
    }
}
