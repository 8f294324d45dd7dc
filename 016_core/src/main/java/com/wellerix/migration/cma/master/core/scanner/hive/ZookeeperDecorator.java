/*
 * Appends ZooKeeper service discovery options with the configured HiveServer2 namespace to the
 * shared connection options.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

import java.util.Optional;

public class ZookeeperDecorator extends HiveURLAssemblerDecorator {

  static final String ZOOKEEPER_NAMESPACE = "HIVE_ON_TEZ::hive_server2_zookeeper_namespace";

  ZookeeperDecorator(HiveURLAssemblerConfiguration hiveURLAssemblerConfiguration, HiveURLAssembler hiveURLAssembler) {
    super(hiveURLAssemblerConfiguration, hiveURLAssembler);
  }

  @Override
  protected boolean canDecorate() {
    // Always applies, so being in the chain is the only condition for these options.
    return true;
  }

  @Override
  protected void doDecorate(HiveURLAssembler hiveURLAssembler) {
    // With namespace hiveserver2 and no earlier options, this gives
    // ";serviceDiscoveryMode=zooKeeper;zooKeeperNamespace=hiveserver2".
    hiveURLAssembler.fieldValuesMap.put("hiveConnectionOptions", "%s;serviceDiscoveryMode=zooKeeper;zooKeeperNamespace=%s".formatted(hiveURLAssembler.fieldValuesMap.getOrDefault("hiveConnectionOptions", ""), getZookeeperNamespace()));
  }

  private String getZookeeperNamespace() {
    try {
      // A null value becomes an empty namespace. Any exception from the lookup is wrapped in
      // HiveScannerException.
      Object zookeeperNamespace = clusterClientService.getConfigValue(server, clusterId, ZOOKEEPER_NAMESPACE);

      return Optional.ofNullable(zookeeperNamespace).map(Object::toString).orElse("");
    } catch (Exception e) {
      throw new HiveScannerException("Could not get zookeeper namespace from config", e);
    }
  }
}
