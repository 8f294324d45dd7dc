/*
 * Declares one method that builds an inventory host group descriptor from a group key, a service,
 * a type and the source and target clusters.
 */
package com.wellerix.migration.cma.commons.ansible.inventories;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

public interface InventoryHostGroupDescriptorFactory {
    /**
     * The type argument is the only input that InventoryHostGroupDescriptor does not itself
     * expose, so how it is used is left to each implementation.
     */
    InventoryHostGroupDescriptor create(
            String key,
            String service,
            String type,
            SourceCluster sourceCluster,
            TargetCluster targetCluster);
}
