/*
 * Finds the PluginService bean of a requested type that belongs to a given plugin id. The first
 * call builds a map from plugin id to every PluginService bean in the Spring context. Beans whose
 * class name contains "am2cm", in any letter case, are left out. Later calls only read that map.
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
     * The map is built lazily on the first lookup and is volatile so other threads see it once
     * assigned. If two threads race on the first call, each builds a map and the last assignment
     * wins.
     */
    private volatile Map<String, List<PluginService>> pluginServiceMap;

    private final ApplicationContext applicationContext;

    public PluginServiceSelector(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public <T> T getPluginService(final String pluginId, Class<T> clazz) {
        if (pluginServiceMap == null) {
            LOGGER.debug("loading plugin services is started");
            this.pluginServiceMap = applicationContext.getBeansOfType(PluginService.class).values().stream()
                .filter(p -> !p.getClass().getName().toLowerCase().contains("am2cm"))
                .collect(Collectors.groupingBy(PluginService::getPluginId));
            LOGGER.debug("loading plugin services is done!!!");
        }
        // An unknown plugin id becomes an empty list, so both an unknown id and a type mismatch
        // end in PluginServiceNotFoundException. Otherwise the first bean assignable to clazz in
        // that plugin's group is returned.
        return pluginServiceMap.getOrDefault(pluginId, Collections.emptyList()).stream()
            .filter(pluginService -> clazz.isAssignableFrom(pluginService.getClass()))
            .findFirst()
            .map(clazz::cast)
            .orElseThrow(() -> new PluginServiceNotFoundException(pluginId, clazz));
    }

}
