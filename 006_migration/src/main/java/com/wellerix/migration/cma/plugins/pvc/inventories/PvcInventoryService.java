/*
 * Supplies the fixed host groups that this plugin adds to an inventory, both built from the
 * generator data's source cluster. getBuiltInHostGroupDescriptor returns two descriptors in order:
 * one keyed cloudera_manager over the source server, and one keyed cluster_only over the whole
 * source cluster. The keys are fixed strings, so every inventory built through this service gets
 * the same two group names.
 */
package com.wellerix.migration.cma.plugins.pvc.inventories;

import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.commons.ansible.inventories.descriptors.SourceClientsOnlyHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.descriptors.SourceServerHostGroupDescriptor;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
public class PvcInventoryService
        extends BasePluginService
        implements InventoryService, PluginService {

    public PvcInventoryService(PluginDetailsProvider pluginDetailsProvider) {
        super(pluginDetailsProvider);
    }

    @Override
    public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData) {
        SourceCluster sourceCluster = generatorData.getSourceCluster();
        // The generator data must carry a source cluster; a null one fails here with
        // NullPointerException before any descriptor is built.
        SourceServer sourceServer = sourceCluster.getSourceServer();
        // The explicit type argument lets both descriptor subclasses collect into a list of the
        // interface type.
        return Stream.<InventoryHostGroupDescriptor>of(
                new SourceServerHostGroupDescriptor("cloudera_manager", sourceServer),
                new SourceClientsOnlyHostGroupDescriptor("cluster_only", sourceCluster)
        ).collect(Collectors.toList());
    }
}
