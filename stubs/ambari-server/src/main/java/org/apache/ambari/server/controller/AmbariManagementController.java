// Stand-in for the Ambari server's AmbariManagementController: stack info and config creation.
package org.apache.ambari.server.controller;

import org.apache.ambari.server.api.services.AmbariMetaInfo;
import org.apache.ambari.server.state.Cluster;
import org.apache.ambari.server.state.Config;
import org.apache.ambari.server.state.StackId;

import java.util.Map;

public class AmbariManagementController {
  private final AmbariMetaInfo ambariMetaInfo;

  public AmbariManagementController(AmbariMetaInfo ambariMetaInfo) {
    this.ambariMetaInfo = ambariMetaInfo;
  }

  public AmbariMetaInfo getAmbariMetaInfo() {
    return ambariMetaInfo;
  }

  /**
   * Creates version 1 of a config type the cluster lacks (or the next version of one it has) and
   * makes it the cluster's desired config of that type. Attributes are not kept by this stand-in.
   */
  public Config createConfig(Cluster cluster, StackId stackId, String type, Map<String, String> properties,
                             String versionTag, Map<String, Map<String, String>> propertiesAttributes) {
    Config current = cluster.getDesiredConfigByType(type);
    Config config = new Config(type, versionTag, current == null ? 1L : current.getVersion() + 1, properties);
    cluster.addDesiredConfig(config);
    return config;
  }
}
