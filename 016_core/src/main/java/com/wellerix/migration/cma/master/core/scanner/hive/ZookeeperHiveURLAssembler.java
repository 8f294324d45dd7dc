/*
 * Supplies only the zookeeperQuorum field, which the template uses in place of the load balancer
 * address and host:port.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZookeeperHiveURLAssembler extends HiveURLAssembler {

  private static final Logger LOGGER = LoggerFactory.getLogger(ZookeeperHiveURLAssembler.class);
  public static final String HIVE_BINARY_PORT_CONFIG_PATH = HIVESERVER_ROLE_DESCRIPTOR + "::hs2_thrift_address_port";

  ZookeeperHiveURLAssembler(HiveURLAssemblerConfiguration hiveURLAssemblerConfiguration) {
    super(hiveURLAssemblerConfiguration);
  }

  @Override
  protected HiveURLAssembler buildAssembler(HiveURLAssembler hiveURLAssembler) {
    // Writes into the target's map, so it can sit innermost under decorators.
    hiveURLAssembler.fieldValuesMap.put("zookeeperQuorum", getZookeeperQuorum());
    return hiveURLAssembler;
  }

  private String getZookeeperQuorum() {
    return clusterClientService.getZookeeperQuorum(server, clusterId);
  }
}
