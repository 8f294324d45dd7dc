/*
 * Maps a Java class to the id of the transition plugin whose annotation that class carries. Each
 * stored TransitionPlugin names an annotation class. getPluginId loads that class by name and
 * tests the given class with Spring's AnnotationUtils.findAnnotation, which also searches
 * meta-annotations, interfaces and superclasses.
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

  @Override
  public String getPluginId(Class<?> clazz) {
    if (clazz == null) {
      throw new IllegalArgumentException("The clazz must be specified!");
    }

    try {
      return transitionPluginService.getTransitionPlugins()
              .stream()
          .filter(transitionPlugin -> {
            try {
              Class<?> aClass = Class.forName(transitionPlugin.getPluginAnnotation());
              // Names that load but are not annotation types, and names that cannot be loaded, are
              // skipped with a warning instead of failing the lookup.
              if (!aClass.isAnnotation()) {
                LOGGER.warn("Skipping unknown plugin class {}", aClass.getName());
                return false;
              }

              Class<? extends Annotation> annotationClass = (Class<? extends Annotation>) aClass;
              return AnnotationUtils.findAnnotation(clazz, annotationClass) != null;
            } catch (ClassNotFoundException e1) {
              LOGGER.warn("Skipping unknown plugin class {}", transitionPlugin.getPluginAnnotation());
              return false;
            }
          })
          .findFirst()
          .map(TransitionPlugin::getId)
          .orElseThrow(TransitionPluginNotFoundException::new)
      ;

    } catch (TransitionPluginNotFoundException e) {
      LOGGER.error("An error occurred while getting plugin id for class {}", clazz, e);
    }

    return null;
  }
}
