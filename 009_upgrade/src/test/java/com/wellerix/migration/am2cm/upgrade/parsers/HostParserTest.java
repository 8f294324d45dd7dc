package com.wellerix.migration.am2cm.upgrade.parsers;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.am2cm.upgrade.AmbariStandIn;
import com.wellerix.migration.stubs.ambari.AmbariModel;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class HostParserTest {
  @RegisterExtension
  final AmbariStandIn ambari = new AmbariStandIn();

  @Test
  void readsHostsAndServicesFromTheCacheUntilRefreshed() throws Exception {
    ambari.parse();
    assertThat(hostNames()).hasSize(5).contains("master1.example.com");
    // HostParser joins each host to its components; master1 must carry NAMENODE and
    // RESOURCEMANAGER.
    assertThat(new HostParser(new HostsParser()).parse().stream()
        .filter(host -> host.getHost().getHostName().equals("master1.example.com"))
        .flatMap(host -> host.getHostComponents().stream())
        .map(component -> component.getHostRole().getComponentName()))
        .contains("NAMENODE", "RESOURCEMANAGER");
    assertThat(new ServiceInfosParser().parse()).extracting(ServiceInfosResponse.ServiceInfo::getServiceName)
        .containsExactly("HDFS", "YARN", "ZOOKEEPER");

    AmbariModel.ClusterState cluster = ambari.model.cluster("cl1").orElseThrow();
    AmbariModel.HostState newHost = new AmbariModel.HostState();
    newHost.hostName = "worker4.example.com";
    newHost.components.add("DATANODE");
    cluster.hosts.add(newHost);
    AmbariModel.ServiceState tez = new AmbariModel.ServiceState();
    tez.serviceName = "TEZ";
    cluster.services.add(tez);

    // Still five hosts: the answer comes from the cached files, not from the changed model.
    assertThat(hostNames()).hasSize(5).doesNotContain("worker4.example.com");
    // A new parser instance, so the three services here come from services.json rather than from a
    // list kept in memory.
    assertThat(new ServiceInfosParser().parse()).hasSize(3);

    // This parse passes -rd and, like every parse, clears the cached files, so both reads below
    // see worker4 and TEZ.
    ambari.parse("-rd");
    assertThat(hostNames()).hasSize(6).contains("worker4.example.com");
    assertThat(new ServiceInfosParser().parse()).extracting(ServiceInfosResponse.ServiceInfo::getServiceName).contains("TEZ");
  }

  /**
   * Host names in the order HostParser returns them.
   */
  private static List<String> hostNames() throws Exception {
    return new HostParser(new HostsParser()).parse().stream().map(host -> host.getHost().getHostName()).collect(Collectors.toList());
  }
}
