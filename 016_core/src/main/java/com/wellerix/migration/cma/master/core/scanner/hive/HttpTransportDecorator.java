/*
 * Switches the URL to HTTP transport when the HiveServer2 transport mode is http. It appends
 * transport options and sets an HTTP port, which the template prefers over the binary port.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

public class HttpTransportDecorator extends HiveURLAssemblerDecorator {

  static final String HIVE_HTTP_PORT_CONFIG_PATH = HIVESERVER_ROLE_DESCRIPTOR + "::hive_server2_thrift_http_port";
  static final String HIVE_TRANSPORT_MODE_CONFIG_PATH = HIVESERVER_ROLE_DESCRIPTOR + "::hive_server2_transport_mode";
  static final String HIVE_HTTP_PATH_CONFIG_PATH = HIVESERVER_ROLE_DESCRIPTOR + "::hive_hs2_config_safety_valve::hive.server2.thrift.http.path";


  static final String HIVE_HTTP_PATH_DEFAULT = "cliservice";

  HttpTransportDecorator(HiveURLAssemblerConfiguration hiveURLAssemblerConfiguration,
                         HiveURLAssembler hiveURLAssembler) {
    super(hiveURLAssemblerConfiguration, hiveURLAssembler);
  }

  @Override
  public boolean canDecorate() {
    // A missing config value becomes the string "null" through String.valueOf, so it counts as
    // non-http. Matching ignores case.
    return "http".equalsIgnoreCase(String.valueOf(clusterClientService.getConfigValue(server, clusterId, HIVE_TRANSPORT_MODE_CONFIG_PATH)));
  }

  @Override
  public void doDecorate(HiveURLAssembler hiveURLAssembler) {
    // Appends to options set by outer decorators. With none yet, the value starts with a
    // separator, e.g. ";transportMode=http;httpPath=cliservice", which the template places after
    // "/".
    hiveURLAssembler.fieldValuesMap.put("hiveConnectionOptions", "%s;%s".formatted(hiveURLAssembler.fieldValuesMap.getOrDefault("hiveConnectionOptions", ""), "transportMode=http;httpPath=%s".formatted(getHttpPath())));
    hiveURLAssembler.fieldValuesMap.put("hiveHttpPort", getHiveHttpPort());
  }

  String getHttpPath() {
    // Falls back to cliservice when the safety valve holds no path.
    return clusterClientService.getPropertyFromXMLSafetyValve(server, clusterId, HIVE_HTTP_PATH_CONFIG_PATH).orElse(HIVE_HTTP_PATH_DEFAULT);
  }

  String getHiveHttpPort() {
    return (String) clusterClientService.getConfigValue(server, clusterId, HIVE_HTTP_PORT_CONFIG_PATH);
  }
}
