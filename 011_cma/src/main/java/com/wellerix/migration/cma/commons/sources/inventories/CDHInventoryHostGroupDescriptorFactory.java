/*
 * Builds inventory host-group descriptors whose hosts come from the source server, from the source
 * cluster's host list, or from a client-service query for one service component. The client
 * service is chosen once per factory from the source type, or passed in directly, and every
 * descriptor the factory creates shares it. Each descriptor is an anonymous object that captures
 * the create arguments. Host lookups are deferred: they run only when a caller invokes the
 * supplier from getHostSupplier, so they read the source cluster as it is at that moment.
 */
package com.wellerix.migration.cma.commons.sources.inventories;

import com.wellerix.migration.cma.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.commons.sources.clients.DefaultCDH5SourceClientService;
import com.wellerix.migration.cma.commons.sources.clients.DefaultCDH6SourceClientService;
import com.wellerix.migration.cma.commons.sources.clients.DefaultCDPSourceClientService;
import com.wellerix.migration.cma.commons.sources.clients.DefaultCmSourceClientService;
import com.wellerix.migration.cma.commons.utils.HostUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class CDHInventoryHostGroupDescriptorFactory implements InventoryHostGroupDescriptorFactory {

    public static final String SERVER = "SERVER";

    public static final String CLUSTER = "CLUSTER";

    public static final String HOST = "HOST";

    private final DefaultCmSourceClientService defaultCmSourceClientService;

    /**
     * Maps the source type to its default client: CDH5, CDH6 and CDP_PVC_BASE each get their own
     * service class. A null type fails in requireNonNull, and any other type raises ApiException.
     */
    private static DefaultCmSourceClientService getDefaultCmSourceClientService(SourceTypeId sourceTypeId) {
        return switch (Objects.requireNonNull(sourceTypeId)) {
            case CDH5 -> new DefaultCDH5SourceClientService();
            case CDH6 -> new DefaultCDH6SourceClientService();
            case CDP_PVC_BASE -> new DefaultCDPSourceClientService();
            default -> throw new ApiException("SourceTypeId (id:%s) is unsupported!".formatted(sourceTypeId));
        };
    }

    public CDHInventoryHostGroupDescriptorFactory(SourceTypeId sourceTypeId) {
        this(getDefaultCmSourceClientService(sourceTypeId));
    }

    /**
     * Lets callers supply the client service themselves instead of taking the per-type default.
     */
    public CDHInventoryHostGroupDescriptorFactory(DefaultCmSourceClientService defaultCmSourceClientService) {
        this.defaultCmSourceClientService = defaultCmSourceClientService;
    }

    @Override
    public InventoryHostGroupDescriptor create(String key, HostType hostGroupType,
                                               String service, String component,
                                               SourceCluster sourceCluster,
                                               TargetCluster targetCluster) {

        return new InventoryHostGroupDescriptor() {
            @Override
            public String getService() {
                // SERVER and CLUSTER are markers that getHostSupplier handles itself, so they
                // report no service name. For example, service "hive" returns "hive", while
                // "CLUSTER" returns null.
                if (!service.equals(SERVER) && !service.equals(CLUSTER)) {
                    return service;
                }
                return null;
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
                // The supplier stays null for non-SOURCE groups, and for SERVER or CLUSTER when
                // the component is not HOST. Callers must check the returned supplier for null
                // before using it.
                Supplier<Collection<String>> supplier = null;
                if (hostGroupType == HostType.SOURCE) {
                    if (StringUtils.equals(service, SERVER)) {
                        if (StringUtils.equals(component, HOST)) {
                            // Supplies only the source server's own host, as a one-element list.
                            supplier = () -> Collections.singletonList(sourceCluster.getSourceServer().getHost());
                        }
                    } else if (StringUtils.equals(service, CLUSTER)) {
                        if (StringUtils.equals(component, HOST)) {
                            // Supplies the source cluster's hosts as HostUtils computes them from
                            // the cluster.
                            supplier = () -> HostUtils.getSourceClusterHostsOnly(sourceCluster);
                        }
                    } else {
                        // For any other service name, each call asks the client service for the
                        // hosts that run this service component in the source cluster.
                        supplier = () -> {
                            return defaultCmSourceClientService.getServiceComponentHosts(sourceCluster.getSourceServer(),
                                                         sourceCluster.getClusterId(), service,
                                                         component);
                        };
                    }
                }
                return supplier;
            }

        };

    }
}
