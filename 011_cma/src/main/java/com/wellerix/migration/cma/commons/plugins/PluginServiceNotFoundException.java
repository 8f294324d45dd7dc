/*
 * Exception with either a fixed message or one naming the plugin id and class for which no service
 * was found.
 */
package com.wellerix.migration.cma.commons.plugins;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class PluginServiceNotFoundException extends NotFoundException {

  public <T> PluginServiceNotFoundException() {
    super("Plugin service not found!!");
  }

  public <T> PluginServiceNotFoundException(String pluginId, Class<T> clazz) {
    // A String class, for example, prints as "class java.lang.String" through Class.toString.
    super("Plugin service (pluginId: %s, class: %s) not found!".formatted(pluginId, clazz));
  }
}
