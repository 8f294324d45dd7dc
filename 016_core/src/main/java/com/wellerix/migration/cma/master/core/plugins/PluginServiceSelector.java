/*
 * Finds a Spring bean implementing PluginService for a plugin id and a wanted type. On the first
 * call it reads every PluginService bean from the ApplicationContext, skips any whose class name
 * contains am2cm in any letter case, and groups the rest by getPluginId.
 */
package com.wellerix.migration.cma.master.core.plugins;

import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginServiceNotFoundException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class PluginServiceSelector {
  private static final Logger LOGGER = LoggerFactory.getLogger(PluginServiceSelector.class);

  /**
   * Built on first use and then reused, so beans registered later are not seen; volatile makes the
   * built map visible to other threads.
   */
  private volatile Map<String, List<PluginService>> pluginServiceMap;
  private final ApplicationContext applicationContext;

  public PluginServiceSelector(ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }

  public <T> T getPluginService(String pluginId, Class<T> clazz) {
    if (pluginServiceMap == null) {
      LOGGER.debug("loading plugin services is started");
      pluginServiceMap = applicationContext.getBeansOfType(PluginService.class).values().stream()
              .filter(p -> !p.getClass().getName().toLowerCase().contains("am2cm"))
              .collect(Collectors.groupingBy(PluginService::getPluginId));
      LOGGER.debug("loading plugin services is done!!!");
    }
    // Returns the first service under the id that is an instance of clazz; an unknown id, or no
    // such instance, throws PluginServiceNotFoundException.
    return pluginServiceMap.getOrDefault(pluginId, Collections.emptyList())
            .stream()
            .filter(pluginService -> clazz.isAssignableFrom(pluginService.getClass()))
            .findFirst()
            .map(clazz::cast)
            .orElseThrow(() -> new PluginServiceNotFoundException(pluginId, clazz));
  }

}
