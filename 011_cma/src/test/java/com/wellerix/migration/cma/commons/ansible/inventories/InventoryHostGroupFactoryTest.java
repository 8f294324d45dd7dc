/*
 * Unit tests of InventoryHostGroupFactory, built directly without Spring, checking the
 * clients-only host group line it produces for a source cluster and for a target cluster.
 */
package com.wellerix.migration.cma.commons.ansible.inventories;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.cma.commons.ansible.inventories.descriptors.SourceClientsOnlyHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.descriptors.TargetClientsOnlyHostGroupDescriptor;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The clients-only groups of an inventory: every cluster host but the server's, with the SSH
 * settings of the cluster's side.
 */
class InventoryHostGroupFactoryTest {

    /**
     * The empty set and two suffixes are the factory's only inputs; the expected values show each
     * suffix appended right after a host name, hence its leading blank.
     */
    private final InventoryHostGroupFactory factory = new InventoryHostGroupFactory(Set.of(), " ssh=source", " ssh=target");

    @Test
    void leavesTheServerOutOfTheSourceClientsWhenItsNameCarriesBlanks() {
        // The host " ambari1 " carries blanks yet must still match the server host "ambari1", so
        // only node1 remains.
        SourceCluster cluster = SourceCluster.builder().sourceServer(SourceServer.builder().host("ambari1").build())
                .hosts(List.of(SourceClusterHost.builder().hostName(" ambari1 ").build(),
                        SourceClusterHost.builder().hostName("node1").build()))
                .build();

        assertThat(factory.create(new SourceClientsOnlyHostGroupDescriptor("ambari_clients_only", cluster)).getValue())
                .isEqualTo("node1 ssh=source");
    }

    @Test
    void givesTheTargetClientsTheTargetSshSettings() {
        TargetCluster cluster = TargetCluster.builder().targetServer(TargetServer.builder().host("cm1").build())
                .hosts(new LinkedHashSet<>(List.of(TargetClusterHost.builder().hostName("cm1").build(),
                        TargetClusterHost.builder().hostName("node2").build())))
                .build();

        // node2 must get the target suffix, not the source one, and the server host cm1 is left
        // out.
        assertThat(factory.create(new TargetClientsOnlyHostGroupDescriptor("clients_only", cluster)).getValue())
                .isEqualTo("node2 ssh=target");
    }
}
