// Stand-in for the Ambari server's Config: one version of a config type with its properties.
package org.apache.ambari.server.state;

import java.util.HashMap;
import java.util.Map;

public class Config {
  private final String type;
  private final String tag;
  private final Long version;
  private final Map<String, String> properties;

  public Config(String type, String tag, Long version, Map<String, String> properties) {
    this.type = type;
    this.tag = tag;
    this.version = version;
    this.properties = new HashMap<>(properties);
  }

  public String getType() {
    return type;
  }

  public String getTag() {
    return tag;
  }

  public Long getVersion() {
    return version;
  }

  /**
   * The live properties: changes made to the returned map change this config.
   */
  public Map<String, String> getProperties() {
    return properties;
  }

  /**
   * Adds the given properties, replacing the values of keys already there.
   */
  public void updateProperties(Map<String, String> propertiesToUpdate) {
    properties.putAll(propertiesToUpdate);
  }
}
