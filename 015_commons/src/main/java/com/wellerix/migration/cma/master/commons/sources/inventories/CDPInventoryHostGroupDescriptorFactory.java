/*
 * Builds Ansible inventory host-group descriptors for CDP clusters, always through a
 * DefaultClusterClientServiceProxy built from the cluster type unless a client is injected. It
 * works like the CDH factory, with two differences. It adds a CM pseudo-service that resolves the
 * cluster manager host through the client. A service name outside SERVER, CLUSTER, CM and CURRENT
 * gets a null supplier instead of a component lookup. Suppliers are built only for SOURCE groups
 * with component HOST and run their lookups only when invoked.
 */
package com.wellerix.migration.cma.master.commons.sources.inventories;

import com.wellerix.migration.cma.master.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.DefaultClusterClientServiceProxy;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.utils.HostUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class CDPInventoryHostGroupDescriptorFactory implements InventoryHostGroupDescriptorFactory {

    public static final String SERVER = "SERVER";
    public static final String CLUSTER = "CLUSTER";
    public static final String CURRENT = "CURRENT";
    public static final String CM = "CM";
    public static final String HOST = "HOST";

    private final ClusterClientService defaultClusterClientService;

    private static ClusterClientService getDefaultClusterClientService(ClusterTypeId clusterTypeId) {
        // No type check happens here: the proxy receives the type as given, unlike the CDH
        // factory's switch.
        return new DefaultClusterClientServiceProxy(clusterTypeId);
    }

    public CDPInventoryHostGroupDescriptorFactory(ClusterTypeId clusterTypeId) {
        this(getDefaultClusterClientService(clusterTypeId));
    }

    public CDPInventoryHostGroupDescriptorFactory(ClusterClientService defaultClusterClientService) {
        this.defaultClusterClientService = defaultClusterClientService;
    }

    @Override
    public InventoryHostGroupDescriptor create(final String key, final HostType hostGroupType,
                                               final String service, final String component,
                                               Cluster sourceCluster, Cluster targetCluster) {
        return new InventoryHostGroupDescriptor() {

            @Override
            public String getService() {
                // CM joins SERVER and CLUSTER as names that report no service, so "CM" returns
                // null while "HIVE" returns "HIVE". service must be non-null.
                return !(service.equals(SERVER) || service.equals(CLUSTER) || service.equals(CM)) ? service : null;
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public HostType getHostGroupType() {
                return hostGroupType;
            }

            @Override
            public Supplier<Collection<String>> getHostSupplier() {
                // Null is returned for non-SOURCE groups, for any component other than HOST, and
                // for every real service name.
                Supplier<Collection<String>> supplier = null;
                if (hostGroupType == HostType.SOURCE) {
                    if (StringUtils.equals(service, SERVER)) {
                        if (StringUtils.equals(component, HOST)) {
                            supplier = () -> Collections.singletonList(sourceCluster.getServer().getHost());
                        }
                    } else if (StringUtils.equals(service, CLUSTER)) {
                        if (StringUtils.equals(component, HOST)) {
                            supplier = () -> HostUtils.getClusterHostsOnly(sourceCluster);
                        }
                    } else if (StringUtils.equals(service, CM)) {
                        if (StringUtils.equals(component, HOST)) {
                            // Returns a one-element Set, while the other branches return a
                            // one-element List; both satisfy Collection. The cluster manager host
                            // is fetched from the source cluster's server and id on every call.
                            supplier = () -> Collections.singleton(
                                    defaultClusterClientService.getClusterManagerHost(
                                            sourceCluster.getServer(),
                                            sourceCluster.getClusterId()
                                    ));
                        }
                    } else if (StringUtils.equals(service, CURRENT)) {
                        if (StringUtils.equals(component, HOST)) {
                            // CURRENT resolves to the name of the machine running this code, not a
                            // cluster host.
                            supplier = () -> Collections.singletonList(HostUtils.getHostname());
                        }
                    }
                }
                return supplier;
            }

        };
    }

}
