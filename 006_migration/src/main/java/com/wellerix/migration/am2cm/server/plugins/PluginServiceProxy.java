/*
 * Resolves, on each call, the plugin's implementation of service type T for whichever plugin is
 * set in the current transition context. The plugin id is read at call time and not at
 * construction, so one proxy can serve different plugins as the context changes.
 */
package com.wellerix.migration.am2cm.server.plugins;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.plugins.PluginId;
import com.wellerix.migration.cma.commons.plugins.PluginIdNotFoundException;

public class PluginServiceProxy<T>
{
    private final Class<T> clazz;

    private final Context context;

    private final PluginServiceSelector pluginServiceSelector;

    public PluginServiceProxy(Class<T> clazz, Context context, PluginServiceSelector pluginServiceSelector)
    {
        this.clazz = clazz;
        this.context = context;
        this.pluginServiceSelector = pluginServiceSelector;
    }

    public T getPluginService()
    {
        PluginId pluginId = context.getTransitionContext().getPluginId();
        // A missing plugin id is reported as PluginIdNotFoundException instead of letting a null
        // reach the selector.
        if (pluginId == null)
        {
            throw new PluginIdNotFoundException("PluginId is NULL in the TransitionContext");
        }

        return pluginServiceSelector.getPluginService(pluginId.getId(), clazz);
    }
}
