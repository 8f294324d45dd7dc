/*
 * Maps a class to the id of the transition plugin whose package string appears anywhere in the
 * class's fully qualified name. It reads the persisted plugin records from TransitionPluginService
 * on every call, and the first matching record in that list wins. When no record matches, the
 * not-found exception is logged and null is returned.
 */
package com.wellerix.migration.cma.core.plugins;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PluginDetailsProviderImpl implements PluginDetailsProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(PluginDetailsProviderImpl.class);

    private final TransitionPluginService transitionPluginService;

    public PluginDetailsProviderImpl(TransitionPluginService transitionPluginService) {
        this.transitionPluginService = transitionPluginService;
    }

    @Override
    public String getPluginId(Class<?> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("The clazz must be specified!");
        }

        try {
            // Matching is substring containment, not a prefix check. So the package "a.b.foo" also
            // matches the class "a.b.foobar.Svc". A record with a null package never matches,
            // because StringUtils.contains returns false for a null search string.
            return transitionPluginService.getTransitionPlugins().stream()
                    .filter((transitionPlugin ->
                            StringUtils.contains(clazz.getName(), transitionPlugin.getPluginPackage())))
                    .findFirst()
                    .map(TransitionPlugin::getId)
                    .orElseThrow(TransitionPluginNotFoundException::new);
        } catch (TransitionPluginNotFoundException e) {
            LOGGER.error("An error occurred while getting plugin id for class {}", clazz, e);
        }

        return null;
    }
}
