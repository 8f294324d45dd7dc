/*
 * Checks that getClusterHostsOnly treats the host " cm1 " as the server host "cm1" despite its
 * blanks and leaves it out, so only node1 remains.
 */
package com.wellerix.migration.cma.master.commons.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;

import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The hosts of a clients-only inventory group: every cluster host but the server's.
 */
class HostUtilsTest {

    @Test
    void leavesTheServerOutWhenItsNameCarriesBlanks() {
        // LinkedHashSet keeps the hosts in insertion order, which containsExactly relies on.
        Cluster cluster = Cluster.builder().server(Server.builder().host("cm1").build())
                .hosts(new LinkedHashSet<>(List.of(ClusterHost.builder().hostName(" cm1 ").build(),
                        ClusterHost.builder().hostName("node1").build())))
                .build();

        assertThat(HostUtils.getClusterHostsOnly(cluster)).containsExactly("node1");
    }
}
