/*
 * Maps a class to the id of the first transition plugin whose annotation is present on that class.
 * Plugin records come from TransitionPluginService, and each record names its annotation by class
 * name, which is loaded by reflection. Names that fail to load or are not annotations are logged
 * and skipped. When nothing matches, the failure is logged and the method returns null instead of
 * throwing.
 */
package com.wellerix.migration.cma.master.core.plugins;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;

import java.lang.annotation.Annotation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

@Component
public class PluginDetailsProviderImpl implements PluginDetailsProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(PluginDetailsProviderImpl.class);

    private final TransitionPluginService transitionPluginService;

    public PluginDetailsProviderImpl(TransitionPluginService transitionPluginService) {
        this.transitionPluginService = transitionPluginService;
    }

    /**
     * Translates a class annotated with a transition plugin annotation to plugin identifier.
     *
     * @param clazz a class annotated with a transition plugin annotation
     * @return the plugin identifier or null if there is no plugin identifier for the provided class
     */
    @Override
    public String getPluginId(final Class<?> clazz) {
        // A null class is rejected with IllegalArgumentException, which is not caught below and so
        // reaches the caller.
        if (clazz == null) {
            throw new IllegalArgumentException("The clazz must be specified!");
        }
        try {
            // Plugins are tested in the order the service returns them and the first match wins,
            // so if a class carries two plugin annotations the list order decides the id.
            return transitionPluginService.getTransitionPlugins()
                    .stream()
                    .filter(transitionPlugin -> {
                        try {
                            Class<?> aClass = Class.forName(transitionPlugin.getPluginAnnotation());
                            if (!aClass.isAnnotation()) {
                                LOGGER.warn("Skipping unknown plugin class {}", aClass.getName());
                                return false;
                            }
                            // This unchecked cast holds only because isAnnotation was checked just
                            // above.
                            Class<? extends Annotation> annotationClass = (Class<? extends Annotation>) aClass;
                            // Spring's findAnnotation also searches interfaces, superclasses and
                            // meta-annotations, so a class whose annotation carries the plugin
                            // annotation also matches.
                            return AnnotationUtils.findAnnotation(clazz, annotationClass) != null;
                        } catch (ClassNotFoundException e) {
                            LOGGER.warn("Skipping unknown plugin class {}", transitionPlugin.getPluginAnnotation());
                            return false;
                        }
                    })
                    .findFirst()
                    .map(TransitionPlugin::getId)
                    .orElseThrow(TransitionPluginNotFoundException::new);
        } catch (TransitionPluginNotFoundException e) {
            // A class with no matching plugin is logged with the stack trace, then execution falls
            // through to return null.
            LOGGER.error("An error occurred while getting plugin id for class {}", clazz, e);
        }
        return null;
    }
}
