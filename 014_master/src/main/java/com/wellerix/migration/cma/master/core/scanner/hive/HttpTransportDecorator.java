/*
 * Adds HTTP transport settings to a Hive connection URL when HiveServer2 is configured for HTTP
 * mode. As one decorator in a HiveURLAssembler chain, it reads cluster configuration through
 * clusterClientService for the current server and clusterId. It then writes the connection options
 * and the port into the assembler's shared fieldValuesMap.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

public class HttpTransportDecorator extends HiveURLAssemblerDecorator {

    static final String HIVE_HTTP_PORT_CONFIG_PATH = "HIVE_ON_TEZ::HIVESERVER2::hive_server2_thrift_http_port";
    static final String HIVE_TRANSPORT_MODE_CONFIG_PATH = "HIVE_ON_TEZ::HIVESERVER2::hive_server2_transport_mode";
    static final String HIVE_HTTP_PATH_CONFIG_PATH = "HIVE_ON_TEZ::HIVESERVER2::hive_hs2_config_safety_valve::hive.server2.thrift.http.path";
    /**
     * Used as the HTTP path when the safety valve holds no hive.server2.thrift.http.path entry.
     */
    static final String HIVE_HTTP_PATH_DEFAULT = "cliservice";


    HttpTransportDecorator(HiveURLAssembler.HiveURLAssemblerConfiguration configuration, HiveURLAssembler next) {
        super(configuration, next);
    }

    @Override
    public boolean canDecorate() {
        // String.valueOf turns a missing config value into "null", so an absent transport mode
        // yields false. The comparison ignores case, so "HTTP" also matches.
        return "http".equalsIgnoreCase(String.valueOf(clusterClientService.getConfigValue(server, clusterId, HIVE_TRANSPORT_MODE_CONFIG_PATH)));
    }

    @Override
    public void doDecorate(HiveURLAssembler assembler) {
        // Appends to any options that earlier decorators placed in the map, separated by ";". For
        // example, with no prior options and the default path, the value becomes
        // ";transportMode=http;httpPath=cliservice".
        assembler.fieldValuesMap.put("hiveConnectionOptions", "%s;%s".formatted(assembler.fieldValuesMap.getOrDefault("hiveConnectionOptions", ""), "transportMode=http;httpPath=%s".formatted(getHttpPath())));
        assembler.fieldValuesMap.put("hiveHttpPort", getHiveHttpPort());
    }

    String getHttpPath() {
        return clusterClientService.getPropertyFromXMLSafetyValve(server, clusterId, HIVE_HTTP_PATH_CONFIG_PATH).orElse(HIVE_HTTP_PATH_DEFAULT);
    }

    /**
     * The cast requires the stored config value to be a String.
     */
    String getHiveHttpPort() {
        return (String) clusterClientService.getConfigValue(server, clusterId, HIVE_HTTP_PORT_CONFIG_PATH);
    }
}
