/*
 * Spring service that supplies the plugin's built-in inventory host groups for an Ansible
 * generation run. Three groups come from the shared descriptors: the target server, the target
 * clients-only hosts and the source server. Six Ambari-backed groups cover the KDC, the active
 * NameNode, all HDFS hosts and the Ranger, Ranger KMS and Oozie database hosts. The Ambari-backed
 * descriptors share the injected AmbariClient. Their constructors only store values, so Ambari is
 * queried later, when each host supplier is invoked.
 */
package com.wellerix.migration.cma.plugins.am2cm.inventories;

import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryService;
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
import com.wellerix.migration.cma.plugins.am2cm.sources.client.AmbariClient;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
public class Am2CmInventoryService extends BasePluginService implements InventoryService, PluginService {
    private final AmbariClient ambariClient;

    public Am2CmInventoryService(PluginDetailsProvider pluginDetailsProvider, AmbariClient ambariClient) {
        super(pluginDetailsProvider);
        this.ambariClient = ambariClient;
    }

    /**
     * Both the target and the source cluster in generatorData must be non-null, because both are
     * dereferenced before any descriptor is built.
     */
    @Override
    public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData) {
        TargetCluster targetCluster = generatorData.getTargetCluster();
        TargetServer targetServer = targetCluster.getTargetServer();
        SourceCluster sourceCluster = generatorData.getSourceCluster();
        SourceServer sourceServer = sourceCluster.getSourceServer();
        // The explicit type witness makes this a Stream of the interface type. Without it, the
        // stream would be inferred from the mixed concrete classes, and the collected list would
        // not match the return type. The list keeps this order: "server", "clients_only",
        // "ambari_server", then the six Ambari-backed groups.
        return Stream.<InventoryHostGroupDescriptor>of(
                new TargetServerHostGroupDescriptor("server", targetServer),
                new TargetClientsOnlyHostGroupDescriptor("clients_only", targetCluster),
                new SourceServerHostGroupDescriptor("ambari_server", sourceServer),
                new KdcServerHostGroupDescriptor(ambariClient, sourceCluster),
                new HdfsActiveNameNodeHostGroupDescriptor(ambariClient, sourceCluster),
                new HdfsAllHostGroupDescriptor(ambariClient, sourceCluster),
                new BackupRangerDbHostGroupDescriptor(ambariClient, sourceCluster),
                new BackupRangerKmsDbHostGroupDescriptor(ambariClient, sourceCluster),
                new BackupOozieDbHostGroupDescriptor(ambariClient, sourceCluster)
        ).collect(Collectors.toList());
    }

}
