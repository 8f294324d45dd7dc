/*
 * Resolves which implementation of service type T to use for the current call. On a MASTER
 * instance it first asks InstanceServiceSelector for an instance-wide implementation. When there
 * is none, or no instance selector was given, it reads the plugin id from the transition context
 * and asks PluginServiceSelector for that plugin's implementation. Nothing is cached, so each call
 * follows the plugin id the context holds at that moment.
 */
package com.wellerix.migration.cma.master.core.plugins;

import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.master.commons.instances.InstanceServiceNotFoundException;
import com.wellerix.migration.cma.master.commons.plugins.PluginId;
import com.wellerix.migration.cma.master.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.master.core.instances.InstanceServiceSelector;

import jakarta.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginServiceProxy<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PluginServiceProxy.class);

    private final Class<T> clazz;

    protected final Context context;

    private final PluginServiceSelector pluginServiceSelector;

    private final InstanceServiceSelector instanceServiceSelector;

    public PluginServiceProxy(
            final Class<T> clazz,
            final Context context,
            final PluginServiceSelector pluginServiceSelector,
            @Nullable final InstanceServiceSelector instanceServiceSelector) {
        this.clazz = clazz;
        this.context = context;
        this.pluginServiceSelector = pluginServiceSelector;
        // This may be null, and then only the plugin path is used.
        this.instanceServiceSelector = instanceServiceSelector;
    }

    public T getPluginService() {
        // Only a MASTER instance consults the instance-level services; every other instance type
        // goes straight to the plugin lookup.
        if (instanceServiceSelector != null
                && instanceServiceSelector.getInstanceType() == CmaInstanceType.MASTER) {
            try {
                return instanceServiceSelector.getInstanceService(clazz);
            } catch (InstanceServiceNotFoundException e) {
                // A missing instance service is expected here, so it is logged at debug level and
                // the plugin lookup below serves as the fallback.
                LOGGER.debug(e.getMessage());
            }
        }
        PluginId pluginId = context.getTransitionContext().getPluginId();
        // Without a plugin id there is nothing to select on, so the call fails here instead of
        // passing null to the selector.
        if (pluginId == null) {
            throw new PluginIdNotFoundException("PluginId is NULL in the TransitionContext");
        }
        return pluginServiceSelector.getPluginService(pluginId.getId(), clazz);
    }
}
