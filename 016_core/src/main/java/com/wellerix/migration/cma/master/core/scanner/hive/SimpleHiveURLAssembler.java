/*
 * Supplies the base fields for a direct connection: the HiveServer2 host name and binary thrift
 * port. The template renders these as host:port when no quorum, load balancer address or HTTP port
 * is set.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleHiveURLAssembler extends HiveURLAssembler {
  private static final Logger LOGGER = LoggerFactory.getLogger(SimpleHiveURLAssembler.class);

  public static final String HIVE_BINARY_PORT_CONFIG_PATH = HIVESERVER_ROLE_DESCRIPTOR + "::hs2_thrift_address_port";

  SimpleHiveURLAssembler(HiveURLAssemblerConfiguration hiveURLAssemblerConfiguration) {
    super(hiveURLAssemblerConfiguration);
  }

  @Override
  protected HiveURLAssembler buildAssembler(HiveURLAssembler hiveURLAssembler) {
    // Writes into the target's map, not its own, so it works alone or as the innermost link under
    // decorators.
    hiveURLAssembler.fieldValuesMap.put("hiveHostName", getHiveHostName());
    hiveURLAssembler.fieldValuesMap.put("hiveBinaryPort", getHiveBinaryPort());
    return hiveURLAssembler;
  }

  String getHiveBinaryPort() {
    try {
      // Round-trips through Integer, so "010000" becomes "10000". Null or non-numeric text raises
      // NumberFormatException, which is rethrown as HiveScannerException.
      return Integer.valueOf(
              (String)clusterClientService.getConfigValue(server,
                      clusterId,
                      HIVE_BINARY_PORT_CONFIG_PATH)).toString();
    } catch (NumberFormatException e) {
      LOGGER.error("Could not assemble JDBC connection string, hivePort information is incorrect");
      throw new HiveScannerException("Could not assemble JDBC connection string, hivePort information is incorrect.", e);
    }
  }
}
