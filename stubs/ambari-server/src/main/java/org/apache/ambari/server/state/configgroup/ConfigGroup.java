// Stand-in for the Ambari server's ConfigGroup: configs that override the cluster's for some hosts.
package org.apache.ambari.server.state.configgroup;

import org.apache.ambari.server.state.Config;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigGroup {
  private final String name;
  private final Map<String, Config> configurations = new LinkedHashMap<>();

  public ConfigGroup(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Config type to config.
   */
  public Map<String, Config> getConfigurations() {
    return configurations;
  }
}
