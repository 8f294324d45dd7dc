/*
 * Turns the cluster's service names into /etc directory paths for a built-in variable that names
 * no service.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars.descriptors;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.Am2CmBuiltInVar;

import java.util.Collection;
import java.util.stream.Collectors;

import java.util.function.Supplier;

/**
 * The /etc configuration directories of the cluster's services (for example /etc/hive), one per service.
 */
public class EtcServiceDirsVarDescriptor extends BuiltInVarDescriptor {
    private final Collection<String> clusterServices;

    public EtcServiceDirsVarDescriptor(Collection<String> clusterServices) {
        super(Am2CmBuiltInVar.ETC_SERVICE_DIRS.name());
        this.clusterServices = clusterServices;
    }

    @Override
    public String getServiceName() {
        return null;
    }

    @Override
    public Supplier<?> getValue() {
        // The collection is read on each supplier call, so later changes to it show up. Names are
        // lowercased before sorting, so ["HIVE", "HDFS"] gives ["/etc/hdfs", "/etc/hive"].
        // Duplicates are kept, and an empty collection gives an empty list.
        return () -> clusterServices.stream()
                .map(service -> "/etc/" + service.toLowerCase())
                .sorted()
                .collect(Collectors.toList());
    }
}
