/*
 * Supplies the fixed list of built-in inventory host groups for the am2cm plugin. It takes the
 * target and source clusters and their servers from the generator data and builds ten descriptors.
 * Four are generic: server and clients-only groups for each side. Six are am2cm-specific, and all
 * six share the injected Ambari client and the source cluster. New descriptors are built on every
 * call. For the six am2cm ones, Ambari is queried only when their host suppliers run, not here.
 */
package com.wellerix.migration.cma.plugins.am2cm.inventories;

import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.commons.ansible.inventories.descriptors.SourceClientsOnlyHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.descriptors.SourceServerHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.descriptors.TargetClientsOnlyHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.descriptors.TargetServerHostGroupDescriptor;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.plugins.am2cm.inventories.descriptors.BackupOozieDbHostGroupDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.inventories.descriptors.BackupRangerDbHostGroupDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.inventories.descriptors.BackupRangerKmsDbHostGroupDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.inventories.descriptors.HdfsActiveNameNodeHostGroupDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.inventories.descriptors.HdfsAllHostGroupDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.inventories.descriptors.KdcServerHostGroupDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.sources.Am2CmAmbariClient;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
public class Am2CmInventoryService extends BasePluginService implements InventoryService, PluginService {

  /**
   * The same instance is passed to all six am2cm-specific descriptors built below.
   */
  private final Am2CmAmbariClient am2CmAmbariClient;

  public Am2CmInventoryService(PluginDetailsProvider pluginDetailsProvider, Am2CmAmbariClient am2CmAmbariClient) {
    super(pluginDetailsProvider);
    this.am2CmAmbariClient = am2CmAmbariClient;
  }

  /**
   * Both clusters are dereferenced before any descriptor is built, so generator data without a
   * target or source cluster throws NullPointerException here.
   */
  @Override
  public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData) {
    TargetCluster targetCluster = generatorData.getTargetCluster();
    TargetServer targetServer = targetCluster.getTargetServer();
    SourceCluster sourceCluster = generatorData.getSourceCluster();
    SourceServer sourceServer = sourceCluster.getSourceServer();
    // The list keeps this argument order: target groups, then source groups, then the am2cm
    // groups. The strings passed here (server, clients_only, ambari_server, ambari_clients_only)
    // go to the generic descriptors, while each am2cm descriptor returns a fixed key from its own
    // getKey. Collectors.toList builds a new list on each call.
    return Stream.<InventoryHostGroupDescriptor>of(
        new TargetServerHostGroupDescriptor("server", targetServer),
        new TargetClientsOnlyHostGroupDescriptor("clients_only", targetCluster),
        new SourceServerHostGroupDescriptor("ambari_server", sourceServer),
        new SourceClientsOnlyHostGroupDescriptor("ambari_clients_only", sourceCluster),
        new KdcServerHostGroupDescriptor(am2CmAmbariClient, sourceCluster),
        new HdfsActiveNameNodeHostGroupDescriptor(am2CmAmbariClient, sourceCluster),
        new HdfsAllHostGroupDescriptor(am2CmAmbariClient, sourceCluster),
        new BackupRangerDbHostGroupDescriptor(am2CmAmbariClient, sourceCluster),
        new BackupRangerKmsDbHostGroupDescriptor(am2CmAmbariClient, sourceCluster),
        new BackupOozieDbHostGroupDescriptor(am2CmAmbariClient, sourceCluster)
    ).collect(Collectors.toList());
  }


}
