/*
 * Looks up a plugin-specific service by plugin id and requested type among every PluginService
 * bean in the Spring context. The beans are indexed by plugin id the first time a lookup happens,
 * and that index is reused for all later lookups.
 */
package com.wellerix.migration.am2cm.server.plugins;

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

@Service
public class PluginServiceSelector
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PluginServiceSelector.class);

    /**
     * Stays null until the first getPluginService call fills it; the index keys are plugin ids and
     * each value holds that plugin's services.
     */
    private Map<String, List<PluginService>> pluginServiceMap;

    private final ApplicationContext applicationContext;

    public PluginServiceSelector(ApplicationContext applicationContext)
    {
        this.applicationContext = applicationContext;
    }

    public <T> T getPluginService(String pluginId, Class<T> clazz)
    {
        // Built lazily, not in the constructor, so all PluginService beans exist by the time they
        // are collected. Beans registered after the first lookup are not picked up. groupingBy
        // throws if any bean reports a null plugin id.
        if (pluginServiceMap == null)
        {
            LOGGER.debug("loading plugin services is started");
            pluginServiceMap = applicationContext.getBeansOfType(PluginService.class).values().stream()
                    .collect(Collectors.groupingBy(PluginService::getPluginId));
            LOGGER.debug("loading plugin services is done!!!");
        }

        // matched by assignability so that subtypes of the requested class are found as well
        return pluginServiceMap.getOrDefault(pluginId, Collections.emptyList())
                .stream()
                .filter(pluginService -> clazz.isAssignableFrom(pluginService.getClass()))
                .findFirst()
                .map(clazz::cast)
                .orElseThrow(() -> new PluginServiceNotFoundException(pluginId, clazz));
    }
}
