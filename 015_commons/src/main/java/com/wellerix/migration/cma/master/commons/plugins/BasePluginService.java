/*
 * Gives plugin services a plugin id that the injected details provider resolves.
 */
package com.wellerix.migration.cma.master.commons.plugins;

public class BasePluginService implements PluginService {
    private final PluginDetailsProvider pluginDetailsProvider;

    public BasePluginService(PluginDetailsProvider pluginDetailsProvider) {
        this.pluginDetailsProvider = pluginDetailsProvider;
    }

    @Override
    public String getPluginId() {
        // getClass yields the runtime subclass, so each subclass is looked up under its own class.
        return pluginDetailsProvider.getPluginId(getClass());
    }
}
