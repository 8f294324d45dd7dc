/*
 * Returns the Spring bean that implements PluginService, carries the requested plugin id, and is
 * assignable to the requested type. On first use, all PluginService beans are grouped by their
 * plugin id into a map, and that map answers every later request.
 */
package com.wellerix.migration.cma.core.plugins;

import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * This service loads the plugin services and provides them.
 *
 */
@Service
public class PluginServiceSelector {

  private static final Logger LOGGER = LoggerFactory.getLogger(PluginServiceSelector.class);

  /**
   * volatile makes a fully built map visible to other threads. Threads that arrive together before
   * it is set may each build it from the same beans.
   */
  private volatile Map<String, List<PluginService>> pluginServiceMap;

  private final ApplicationContext applicationContext;

  public PluginServiceSelector(ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }

  public <T> T getPluginService(String pluginId, Class<T> clazz) {
    // Plugin services are loaded lazily on the first request
    if (pluginServiceMap == null) {
      LOGGER.debug("loading plugin services is started");
      // The map is built once and never reloaded.
      pluginServiceMap = applicationContext.getBeansOfType(PluginService.class).values().stream()
          .collect(Collectors.groupingBy(PluginService::getPluginId));
      LOGGER.debug("loading plugin services is done!!!");
    }

    // An unknown plugin id yields an empty list, so the caller gets
    // PluginServiceNotFoundException. When several beans of that plugin are assignable to the
    // type, the first in the grouped list is returned.
    return pluginServiceMap.getOrDefault(pluginId, Collections.emptyList()).stream()
        .filter(pluginService -> clazz.isAssignableFrom(pluginService.getClass()))
        .findFirst()
        .map(clazz::cast)
        .orElseThrow(() -> new PluginServiceNotFoundException(pluginId, clazz));
  }
}
