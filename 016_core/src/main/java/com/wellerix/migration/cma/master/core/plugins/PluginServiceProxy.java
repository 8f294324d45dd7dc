/*
 * Resolves an implementation of T for the current call. On a MASTER instance with an
 * InstanceServiceSelector present, the instance-level service is tried first. Otherwise, or when
 * that lookup throws InstanceServiceNotFoundException, the plugin id in the Context's transition
 * context selects a plugin service through PluginServiceSelector.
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
  public static final Logger LOGGER = LoggerFactory.getLogger(PluginServiceProxy.class);

  private final Class<T> clazz;
  protected final Context context;
  private final PluginServiceSelector pluginServiceSelector;
  private final InstanceServiceSelector instanceServiceSelector;

  public PluginServiceProxy(Class<T> clazz, Context context, PluginServiceSelector pluginServiceSelector, @Nullable InstanceServiceSelector instanceServiceSelector) {
    this.clazz = clazz;
    this.context = context;
    this.pluginServiceSelector = pluginServiceSelector;
    this.instanceServiceSelector = instanceServiceSelector;
  }

  /**
   * Nothing is cached, so each call reads the transition context afresh. A failed instance lookup
   * is only logged at debug level, and a missing plugin id then throws PluginIdNotFoundException.
   */
  public T getPluginService() {
    if (instanceServiceSelector != null && instanceServiceSelector.getInstanceType() == CmaInstanceType.MASTER) {
      try {
        return instanceServiceSelector.getInstanceService(clazz);
      } catch (InstanceServiceNotFoundException e) {
        LOGGER.debug(e.getMessage());
      }
    }
    PluginId pluginId = context.getTransitionContext().getPluginId();
    if (pluginId == null) {
      throw new PluginIdNotFoundException("PluginId is NULL in the TransitionContext");
    }
    return pluginServiceSelector.getPluginService(pluginId.getId(), clazz);
  }

}
