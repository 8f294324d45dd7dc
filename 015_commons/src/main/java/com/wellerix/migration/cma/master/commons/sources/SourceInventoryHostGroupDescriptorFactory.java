/*
 * Chooses one concrete host group descriptor factory for the given cluster type at construction
 * and forwards every create call to it unchanged. CDH5, CDH6 and CDP_PVC_BASE share the CDH
 * implementation, and CDP_PC uses the CDP one. Any other type logs a warning and gets a built-in
 * fallback whose descriptors carry only the key and service. The delegate field is final, so an
 * instance stays bound to its cluster type for its whole lifetime.
 */
package com.wellerix.migration.cma.master.commons.sources;

import com.wellerix.migration.cma.master.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.sources.inventories.CDHInventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.master.commons.sources.inventories.CDPInventoryHostGroupDescriptorFactory;

import java.util.Collection;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SourceInventoryHostGroupDescriptorFactory implements InventoryHostGroupDescriptorFactory {

    @Getter
    private final ClusterTypeId clusterTypeId;

    /**
     * Delegate picked by the constructor switch and never reassigned afterwards.
     */
    private final InventoryHostGroupDescriptorFactory inventoryHostGroupDescriptorFactory;


    public SourceInventoryHostGroupDescriptorFactory(ClusterTypeId clusterTypeId) {
        this.clusterTypeId = clusterTypeId;
        // Switching on the enum throws NullPointerException for a null clusterTypeId before any
        // delegate is assigned.
        switch (clusterTypeId) {
            // All three CDH-family types map to the same factory class, which is given the exact
            // type it was chosen for.
            case CDH5, CDH6, CDP_PVC_BASE ->
                    inventoryHostGroupDescriptorFactory = new CDHInventoryHostGroupDescriptorFactory(clusterTypeId);
            case CDP_PC -> inventoryHostGroupDescriptorFactory = new CDPInventoryHostGroupDescriptorFactory(clusterTypeId);
            default -> {
                log.warn("Using default SourceInventoryHostGroupDescriptorFactory implementation because sourceType {} is not yet supported", clusterTypeId);
                inventoryHostGroupDescriptorFactory = getDefaultInventoryHostGroupDescriptorFactory();
            }
        }

    }

    /**
     * Fallback factory: the descriptor it returns reports the given key and service, while
     * clusterType, component and both clusters are ignored.
     */
    private static InventoryHostGroupDescriptorFactory getDefaultInventoryHostGroupDescriptorFactory() {
        return (key, clusterType, service, component, sourceCluster, targetCluster) -> new InventoryHostGroupDescriptor() {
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
                // The fallback supplies no host supplier, so callers receive null here.
                return null;
            }
        };
    }

    /**
     * Create a InventoryHostGroupDescriptor instance
     *
     * @param key          the inventory key
     * @param hostGroupType the inventory type
     * @param serviceType  the service type
     * @param roleType     the role type
     * @param sourceCluster   the source cluster
     * @param targetCluster   the target cluster
     * @return the assigned InventoryHostGroupDescriptor instance
     */
    @Override
    public InventoryHostGroupDescriptor create(String key, HostType hostGroupType, String serviceType, String roleType, Cluster sourceCluster, Cluster targetCluster) {
        // Arguments pass through unchanged; the result depends entirely on which delegate the
        // constructor picked.
        return inventoryHostGroupDescriptorFactory.create(key, hostGroupType, serviceType, roleType, sourceCluster, targetCluster);
    }
}
