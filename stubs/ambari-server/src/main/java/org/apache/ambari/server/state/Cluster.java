// Stand-in for the Ambari server's Cluster: name, id, stack and the desired config of each type.
package org.apache.ambari.server.state;

import org.apache.ambari.server.state.configgroup.ConfigGroup;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Cluster {
  private final String clusterName;
  private final Long clusterId;
  private StackId currentStackVersion;
  private final Map<String, Config> desiredConfigs = new LinkedHashMap<>();
  private final Map<Long, ConfigGroup> configGroups = new LinkedHashMap<>();

  public Cluster(String clusterName, Long clusterId, StackId currentStackVersion) {
    this.clusterName = clusterName;
    this.clusterId = clusterId;
    this.currentStackVersion = currentStackVersion;
  }

  public String getClusterName() {
    return clusterName;
  }

  public Long getClusterId() {
    return clusterId;
  }

  public StackId getCurrentStackVersion() {
    return currentStackVersion;
  }

  public void setCurrentStackVersion(StackId currentStackVersion) {
    this.currentStackVersion = currentStackVersion;
  }

  /**
   * Makes the config the desired one of its type, in place of any earlier one.
   */
  public void addDesiredConfig(Config config) {
    desiredConfigs.put(config.getType(), config);
  }

  public Map<String, Config> getDesiredConfigs() {
    return Collections.unmodifiableMap(desiredConfigs);
  }

  public Config getDesiredConfigByType(String configType) {
    return desiredConfigs.get(configType);
  }

  /**
   * Config group id to group.
   */
  public Map<Long, ConfigGroup> getConfigGroups() {
    return configGroups;
  }
}
