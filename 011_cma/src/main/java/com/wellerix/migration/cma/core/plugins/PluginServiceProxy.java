/*
 * Resolves an implementation of the service type T for the current call. On a MASTER instance it
 * first tries an instance-specific service. Otherwise, or when none is found, it uses the service
 * registered for the plugin named in the context's transition context. Nothing is cached, so each
 * getPluginService call repeats the lookup against the current context.
 */
package com.wellerix.migration.cma.core.plugins;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.commons.instances.InstanceServiceNotFoundException;
import com.wellerix.migration.cma.commons.plugins.PluginId;
import com.wellerix.migration.cma.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.core.instances.InstanceServiceSelector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This proxy decides which implementation use for a plugin service: plugin specific or instance specific.
 *
 */
public class PluginServiceProxy<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PluginServiceProxy.class);

    private final Class<T> clazz;
    protected final Context context;
    private final PluginServiceSelector pluginServiceSelector;
    private final InstanceServiceSelector instanceServiceSelector;

    public PluginServiceProxy(Class<T> clazz, Context context, PluginServiceSelector pluginServiceSelector,
                                 InstanceServiceSelector instanceServiceSelector) {
        this.clazz = clazz;
        this.context = context;
        this.pluginServiceSelector = pluginServiceSelector;
        this.instanceServiceSelector = instanceServiceSelector;
    }

    public T getPluginService() {
        // Only a MASTER instance tries the instance-specific service. If none exists, the
        // not-found exception is logged at debug level and control falls through to the plugin
        // lookup.
        if (instanceServiceSelector.getInstanceType() == CmaInstanceType.MASTER) {
            try {
                return instanceServiceSelector.getInstanceService(clazz);
            } catch (InstanceServiceNotFoundException e) {
                LOGGER.debug(e.getMessage());
            }
        }

        // The plugin id comes from the transition context at call time. If it is missing,
        // PluginIdNotFoundException is thrown, even on a MASTER instance whose instance lookup
        // failed.
        PluginId pluginId = context.getTransitionContext().getPluginId();
        if (pluginId == null) {
            throw new PluginIdNotFoundException("PluginId is NULL in the TransitionContext");
        }

        // A PluginServiceNotFoundException from the selector propagates to the caller unchanged.
        return pluginServiceSelector.getPluginService(pluginId.getId(), clazz);
    }
}
