/*
 * Builds Ansible inventory host-group descriptors for Cloudera clusters. The client service is
 * either injected or chosen from the cluster type. Each descriptor keeps the arguments passed to
 * create in an anonymous class and reads them later. getService reports SERVER and CLUSTER as no
 * service by returning null. getHostSupplier only gives a lazy host-name supplier for SOURCE
 * groups, resolved from the source cluster's server, its cluster hosts, the local machine, or the
 * client service's component lookup for any other service. No host work happens until a caller
 * invokes the supplier.
 */
package com.wellerix.migration.cma.master.commons.sources.inventories;

import com.wellerix.migration.cma.master.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.master.commons.clusters.clients.BaseClouderaClientService;
import com.wellerix.migration.cma.master.commons.clusters.clients.DefaultCdh5ClientService;
import com.wellerix.migration.cma.master.commons.clusters.clients.DefaultCdh6ClientService;
import com.wellerix.migration.cma.master.commons.clusters.clients.DefaultCdpClientService;
import com.wellerix.migration.cma.master.commons.clusters.clients.DefaultClusterClientService;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.HostUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class CDHInventoryHostGroupDescriptorFactory implements InventoryHostGroupDescriptorFactory {

    public static final String SERVER = "SERVER";
    public static final String CLUSTER = "CLUSTER";
    public static final String HOST = "HOST";
    public static final String CURRENT = "CURRENT";

    private final DefaultClusterClientService defaultClusterClientService;

    /**
     * CDP_PVC_BASE and CDP_PC fall through to the same CDP client. A null type throws
     * NullPointerException from requireNonNull, and any other type throws ApiException, so the
     * factory never holds a null service built here.
     */
    private static DefaultClusterClientService getDefaultClusterClientService(ClusterTypeId clusterTypeId) {
        BaseClouderaClientService service = null;
        switch (Objects.requireNonNull(clusterTypeId)) {
            case CDH5:
                service = new DefaultCdh5ClientService();
                break;
            case CDH6:
                service = new DefaultCdh6ClientService();
                break;
            case CDP_PVC_BASE:
            case CDP_PC:
                service = new DefaultCdpClientService();
                break;
            default:
                throw new ApiException("SourceTypeId (id:%s) is unsupported!"
                        .formatted(clusterTypeId));
        }

        return service;
    }

    /**
     * Resolves the client before delegating, so an unsupported cluster type fails when the factory
     * is constructed rather than when hosts are fetched.
     */
    public CDHInventoryHostGroupDescriptorFactory(ClusterTypeId clusterTypeId) {
        this(getDefaultClusterClientService(clusterTypeId));
    }

    public CDHInventoryHostGroupDescriptorFactory(DefaultClusterClientService defaultClusterClientService) {
        this.defaultClusterClientService = defaultClusterClientService;
    }

    @Override
    public InventoryHostGroupDescriptor create(final String key, final HostType hostGroupType,
                                               final String service, final String component,
                                               Cluster sourceCluster, Cluster targetCluster) {
        return new InventoryHostGroupDescriptor() {
            @Override
            public String getService() {
                // Uses service.equals, so service must be non-null before this is called. Example:
                // "HDFS" comes back as "HDFS", but "SERVER" comes back as null.
                return !(service.equals(SERVER) || service.equals(CLUSTER)) ? service : null;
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
                // Stays null, meaning no hosts, for non-SOURCE groups and for SERVER, CLUSTER or
                // CURRENT with any component other than HOST.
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
                    } else if (StringUtils.equals(service, CURRENT)) {
                        if (StringUtils.equals(component, HOST)) {
                            supplier = () -> Collections.singletonList(HostUtils.getHostname());
                        }
                    } else {
                        // Any other service name is passed on with its component whatever that
                        // component is. The client lookup runs against the source cluster's server
                        // and id each time the supplier is invoked.
                        supplier = () -> defaultClusterClientService.getServiceComponentHosts(sourceCluster.getServer(), sourceCluster.getClusterId(), service, component);
                    }
                }
                return supplier;
            }
        };
    }

}
