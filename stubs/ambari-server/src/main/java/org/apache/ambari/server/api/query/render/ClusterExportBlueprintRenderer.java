// Stand-in for the Ambari server's ClusterExportBlueprintRenderer: turns a cluster resource tree
// (hosts/host_components, configurations, services) into a blueprint with hosts.
package org.apache.ambari.server.api.query.render;

import org.apache.ambari.server.api.services.Result;
import org.apache.ambari.server.api.services.ResultImpl;
import org.apache.ambari.server.api.util.TreeNode;
import org.apache.ambari.server.api.util.TreeNodeImpl;
import org.apache.ambari.server.controller.AmbariManagementController;
import org.apache.ambari.server.controller.internal.ConfigurationResourceProvider;
import org.apache.ambari.server.controller.internal.HostComponentResourceProvider;
import org.apache.ambari.server.controller.internal.ResourceImpl;
import org.apache.ambari.server.controller.spi.Resource;
import org.apache.ambari.server.state.StackId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class ClusterExportBlueprintRenderer {
  /**
   * The tree holds all this stand-in renders from, so the controller is not needed here.
   */
  public ClusterExportBlueprintRenderer(AmbariManagementController controller) {
  }

  /**
   * The first child of the result's root is the cluster node. Hosts with the same components share
   * a host group (host_group_1, ... in order of first host). Only the cluster-wide configurations
   * are kept; config-group nodes ("Configuration:group:type") apply to some hosts only.
   */
  public Result finalizeResult(Result queryResult) {
    TreeNode<Resource> clusterNode = queryResult.getResultTree().getChildren().iterator().next();
    Object stackVersion = clusterNode.getObject().getPropertyValue("Clusters/version");
    StackId stackId = stackVersion instanceof StackId ? (StackId) stackVersion : new StackId(String.valueOf(stackVersion));

    Map<String, Object> blueprints = new LinkedHashMap<>();
    blueprints.put("stack_name", stackId.getStackName());
    blueprints.put("stack_version", stackId.getStackVersion());

    Resource blueprint = new ResourceImpl(Resource.Type.Cluster);
    blueprint.setProperty("Blueprints", blueprints);
    blueprint.setProperty("configurations", getConfigurations(clusterNode.getChild("configurations")));
    blueprint.setProperty("host_groups", getHostGroups(clusterNode.getChild("hosts")));

    Result result = new ResultImpl(true);
    result.getResultTree().addChild(new TreeNodeImpl<>(null, blueprint, "blueprint"));
    return result;
  }

  private List<Map<String, Object>> getConfigurations(TreeNode<Resource> configurationsNode) {
    List<Map<String, Object>> configurations = new ArrayList<>();
    for (TreeNode<Resource> configNode : children(configurationsNode)) {
      if (configNode.getName().split(":").length > 2) {
        continue;
      }
      Resource config = configNode.getObject();
      Map<String, Object> body = new LinkedHashMap<>();
      // Properties are copied unchanged, whereas Ambari's export replaces host names with host
      // group tokens and leaves password properties out.
      body.put("properties", new TreeMap<>(config.getPropertiesMap().getOrDefault("properties", Collections.emptyMap())));
      // properties_attributes is always empty here, unlike Ambari, which exports each type's
      // attributes, such as which properties are final.
      body.put("properties_attributes", Collections.emptyMap());
      configurations.add(Collections.singletonMap(String.valueOf(config.getPropertyValue(ConfigurationResourceProvider.TYPE)), body));
    }
    return configurations;
  }

  private List<Map<String, Object>> getHostGroups(TreeNode<Resource> hostsNode) {
    Map<List<String>, List<Resource>> hostsByComponents = new LinkedHashMap<>();
    for (TreeNode<Resource> hostNode : children(hostsNode)) {
      List<String> components = children(hostNode.getChild("host_components")).stream()
          .map(component -> String.valueOf(component.getObject().getPropertyValue(HostComponentResourceProvider.COMPONENT_NAME)))
          .sorted()
          .collect(Collectors.toList());
      hostsByComponents.computeIfAbsent(components, key -> new ArrayList<>()).add(hostNode.getObject());
    }
    List<Map<String, Object>> hostGroups = new ArrayList<>();
    hostsByComponents.forEach((components, hosts) -> {
      Map<String, Object> hostGroup = new LinkedHashMap<>();
      hostGroup.put("name", "host_group_" + (hostGroups.size() + 1));
      hostGroup.put("cardinality", String.valueOf(hosts.size()));
      hostGroup.put("components", components.stream().map(name -> Collections.singletonMap("name", name)).collect(Collectors.toList()));
      hostGroup.put("configurations", Collections.emptyList());
      hostGroup.put("hosts", hosts.stream().map(host -> {
        Map<String, Object> hostEntry = new LinkedHashMap<>();
        hostEntry.put("hostname", host.getPropertyValue("Hosts/host_name"));
        hostEntry.put("hostipaddress", host.getPropertyValue("Hosts/ip"));
        hostEntry.put("rackid", host.getPropertyValue("Hosts/rack_info"));
        return hostEntry;
      }).collect(Collectors.toList()));
      hostGroups.add(hostGroup);
    });
    return hostGroups;
  }

  private static List<TreeNode<Resource>> children(TreeNode<Resource> node) {
    return node == null ? Collections.emptyList() : new ArrayList<>(node.getChildren());
  }
}
