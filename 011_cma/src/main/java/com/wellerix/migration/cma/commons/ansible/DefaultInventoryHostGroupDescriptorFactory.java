/*
 * Creates inventory host group descriptors that carry only the key and service passed in, and that
 * have no host supplier.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

import java.util.Collection;
import java.util.function.Supplier;

/**
 * Of the create arguments, only key and service reach the descriptor.
 */
public class DefaultInventoryHostGroupDescriptorFactory implements InventoryHostGroupDescriptorFactory {
    @Override
    public InventoryHostGroupDescriptor create(String key,
                                               HostType hostGroupType,
                                               String service,
                                               String component,
                                               SourceCluster sourceCluster,
                                               TargetCluster targetCluster) {
        // The anonymous descriptor captures key and service, so later calls return the values
        // given at creation.
        return new InventoryHostGroupDescriptor() {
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
                // Null rather than an empty supplier, so a caller must check for null before
                // asking this descriptor for hosts.
                return null;
            }
        };
    }
}
