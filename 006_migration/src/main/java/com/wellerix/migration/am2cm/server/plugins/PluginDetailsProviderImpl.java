/*
 * Finds which transition plugin a class belongs to by checking the plugin packages stored through
 * TransitionPluginService. It returns that plugin's id, or null when no plugin package matches.
 */
package com.wellerix.migration.am2cm.server.plugins;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PluginDetailsProviderImpl implements PluginDetailsProvider
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PluginDetailsProviderImpl.class);

    private final TransitionPluginService transitionPluginService;

    public PluginDetailsProviderImpl(TransitionPluginService transitionPluginService)
    {
        this.transitionPluginService = transitionPluginService;
    }

    @Override
    public String getPluginId(Class<?> clazz)
    {
        // A null class is rejected up front rather than yielding null, so callers can tell bad
        // input from an unmatched class.
        if (clazz == null)
        {
            throw new IllegalArgumentException("The clazz must be specified!");
        }

        try
        {
            // Uses a substring test on the class's full name. For example, class a.b.c.Foo matches
            // pluginPackage "a.b". When several plugins match, the first one in repository order
            // wins. A null pluginPackage never matches, because StringUtils.contains returns false
            // for null.
            return transitionPluginService.getTransitionPlugins()
                    .stream()
                    .filter(transitionPlugin -> StringUtils.contains(clazz.getName(), transitionPlugin.getPluginPackage()))
                    .findFirst()
                    .map(TransitionPlugin::getId)
                    .orElseThrow(TransitionPluginNotFoundException::new);
        }
        catch (TransitionPluginNotFoundException e)
        {
            // The not-found case is logged and swallowed so the method falls through to returning
            // null.
            LOGGER.error("An error occurred while getting plugin id for class {}", clazz, e);
        }

        return null;
    }
}
