/*
 * Declares a single operation that reports a service's plugin id string.
 */
package com.wellerix.migration.cma.master.commons.plugins;

public interface PluginService {

    String getPluginId();
}
