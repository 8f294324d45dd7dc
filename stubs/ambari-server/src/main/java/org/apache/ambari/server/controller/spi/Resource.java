// Stand-in for the Ambari server's Resource: a typed bag of properties grouped by category.
package org.apache.ambari.server.controller.spi;

import java.util.Map;

public interface Resource {
  enum Type {
    Cluster, Host, HostComponent, Configuration, Service, Component
  }

  Type getType();

  /**
   * Category ("Clusters", "properties", "" for top-level) to property name to value.
   */
  Map<String, Map<String, Object>> getPropertiesMap();

  void setProperty(String id, Object value);

  Object getPropertyValue(String id);
}
