/*
 * Supplies the built-in host groups for this plugin, both taken from the source cluster of the
 * generator data: one group keyed to the source server and one keyed to the cluster's clients-only
 * hosts. The target cluster is not read.
 */
package com.wellerix.migration.cma.master.core.ansible.inventories.pvc;

import com.wellerix.migration.cma.master.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.master.commons.ansible.inventories.descriptors.SourceClientsOnlyHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.descriptors.SourceServerHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.plugins.PvcPluginService;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@PvcPluginService
@Service
public class PvcInventoryService extends BasePluginService implements InventoryService, PluginService {

  public PvcInventoryService(PluginDetailsProvider pluginDetailsProvider) {
    super(pluginDetailsProvider);
  }

  @Override
  public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData) {
    // The source cluster must be set; a null value throws NullPointerException on the next line.
    Cluster cluster = generatorData.getSourceCluster();
    Server sourceServer = cluster.getServer();
    // The server group comes first, then the cluster group; the keys are fixed and do not vary
    // with the cluster.
    return Stream.of(
        new SourceServerHostGroupDescriptor("cloudera_manager", sourceServer),
        new SourceClientsOnlyHostGroupDescriptor("cluster_only", cluster))
        .collect(Collectors.toList());
  }

}
