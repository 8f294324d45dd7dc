/*
 * Chooses, once per source type, which host-group descriptor factory serves inventory requests,
 * and forwards every create call to it. CDH5, CDH6 and CDP_PVC_BASE get a
 * CDHInventoryHostGroupDescriptorFactory built for that type. Every other type gets a built-in
 * fallback that only echoes back the key and service. The choice is fixed in the constructor, so
 * the sourceTypeId getter and the delegate always correspond.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.sources.inventories.CDHInventoryHostGroupDescriptorFactory;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Supplier;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceInventoryHostGroupDescriptorFactory implements InventoryHostGroupDescriptorFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(SourceInventoryHostGroupDescriptorFactory.class);
    @Getter
    private final SourceTypeId sourceTypeId;
    private final InventoryHostGroupDescriptorFactory inventoryHostGroupDescriptorFactory;

    public SourceInventoryHostGroupDescriptorFactory(final SourceTypeId sourceTypeId) {
        this.sourceTypeId = sourceTypeId;
        // A null type fails here with NullPointerException before any delegate is set.
        switch (Objects.requireNonNull(sourceTypeId)) {

            case CDH5, CDH6, CDP_PVC_BASE:
                this.inventoryHostGroupDescriptorFactory = new CDHInventoryHostGroupDescriptorFactory(sourceTypeId);
                break;
            // These labels have no body and fall into default, so HDP types log the same warning
            // and receive the same fallback as unlisted types.
            case HDP2, HDP3, HDP7:
                // Do nothing => Use the default implementation
            default:
                LOGGER.warn("Using default SourceInventoryHostGroupDescriptorFactory implementation because sourceType {} is not yet supported", sourceTypeId);
                this.inventoryHostGroupDescriptorFactory = getDefaultInventoryHostGroupDescriptorFactory();
                break;
        }
    }

    private static InventoryHostGroupDescriptorFactory getDefaultInventoryHostGroupDescriptorFactory() {
        // The fallback ignores hostType, component and both clusters. For example, create("k", t,
        // "HDFS", c, s, tc) yields a descriptor whose key is "k" and whose service is "HDFS".
        return (key, hostType, service, component, sourceCluster, targetCluster) -> new InventoryHostGroupDescriptor() {

            @Override
            public String getService() {
                return service;
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public Supplier<Collection<String>> getHostSupplier() {
                // The fallback offers no host supplier, so callers receive null here rather than
                // an empty collection.
                return null;
            }
        };
    }

    @Override
    public InventoryHostGroupDescriptor create(String key, HostType hostType, String service, String component, SourceCluster sourceCluster, TargetCluster targetCluster) {
        // All arguments pass through unchanged to the factory chosen in the constructor.
        return this.inventoryHostGroupDescriptorFactory.create(key, hostType, service, component, sourceCluster, targetCluster);
    }
}
