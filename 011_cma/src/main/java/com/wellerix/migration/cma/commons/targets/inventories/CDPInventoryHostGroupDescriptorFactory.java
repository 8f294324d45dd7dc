/*
 * Builds Ansible inventory host group descriptors for CDP target clusters and resolves their host
 * lists lazily through suppliers. A client service is chosen by target type: the CM client for the
 * PVC types and a PC client for CDP_PC. That client backs the cluster manager host lookup. Each
 * create call returns a descriptor that captures its arguments, and its service string selects the
 * target server host, the cluster hosts or the cluster manager host.
 */
package com.wellerix.migration.cma.commons.targets.inventories;

import com.wellerix.migration.cma.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.commons.targets.clients.DefaultCmTargetClientService;
import com.wellerix.migration.cma.commons.targets.clients.DefaultPCTargetClientService;
import com.wellerix.migration.cma.commons.targets.clients.DefaultTargetClientService;
import com.wellerix.migration.cma.commons.utils.HostUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class CDPInventoryHostGroupDescriptorFactory implements InventoryHostGroupDescriptorFactory {
    /**
     * SERVER, CLUSTER and CM name built-in host sources rather than real services, and HOST is the
     * only component that yields hosts.
     */
    public static final String SERVER = "SERVER";
    public static final String CLUSTER = "CLUSTER";
    public static final String CM = "CM";
    public static final String HOST = "HOST";

    private final DefaultTargetClientService defaultTargetClientService;

    /**
     * A null type throws NullPointerException from requireNonNull. Any type other than
     * CDP_PVC_BASE, CDP_PVC or CDP_PC throws IncompatibleClassChangeError.
     */
    private static DefaultTargetClientService getDefaultTargetClientService(TargetTypeId sourceTypeId) {
        DefaultTargetClientService service;
        switch (Objects.requireNonNull(sourceTypeId)) {
            case CDP_PVC_BASE:
            case CDP_PVC:
                // PVC uses CM API to perform host fetch
                service = new DefaultCmTargetClientService();
                break;
            case CDP_PC:
                service = new DefaultPCTargetClientService();
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return service;
    }

    /**
     * Picks the client service from the target type, so it throws the same exceptions for null or
     * unsupported types.
     */
    public CDPInventoryHostGroupDescriptorFactory(TargetTypeId targetTypeId) {
        this(getDefaultTargetClientService(targetTypeId));
    }

    public CDPInventoryHostGroupDescriptorFactory(DefaultTargetClientService defaultTargetClientService) {
        this.defaultTargetClientService = defaultTargetClientService;
    }

    @Override
    public InventoryHostGroupDescriptor create(String key, HostType hostGroupType,
                                               String service, String component,
                                               SourceCluster sourceCluster,
                                               TargetCluster targetCluster) {

        return new InventoryHostGroupDescriptor() {
            @Override
            public String getService() {
                // Reserved names map to null, so "CM" gives null while "YARN" gives "YARN". A null
                // service throws NullPointerException here, unlike the StringUtils checks below.
                return (service.equals(SERVER) || service.equals(CLUSTER) || service.equals(CM)) ? null : service;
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
                // The supplier stays null for a host type other than TARGET, an unknown service or
                // a component other than HOST, so callers can receive null.
                Supplier<Collection<String>> supplier = null;
                if (hostGroupType == HostType.TARGET) {
                    if (StringUtils.equals(service, SERVER)) {
                        if (StringUtils.equals(component, HOST)) {
                            // A one-element list holding the target server host, read only when
                            // the supplier runs.
                            supplier = () -> Collections.singletonList(targetCluster.getTargetServer().getHost());
                        }
                    } else if (StringUtils.equals(service, CLUSTER)) {
                        if (StringUtils.equals(component, HOST)) {
                            supplier = () -> HostUtils.getTargetClusterHostsOnly(targetCluster);
                        }
                    } else if (StringUtils.equals(service, CM)) {
                        if (StringUtils.equals(component, HOST)) {
                            // Queries the client service again on each invocation, and nothing
                            // here caches the result.
                            supplier = () -> Collections.singleton(
                                    defaultTargetClientService
                                            .getClusterManagerHost(
                                                    targetCluster.getTargetServer(),
                                                    targetCluster.getClusterId()));
                        }
                    }
                }

                return supplier;
            }
        };
    }
}
