/*
 * Adds a Kerberos principal option to the connection options when the cluster is marked
 * kerberized.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

import java.util.Optional;

public class KerberosDecorator extends HiveURLAssemblerDecorator {

  public static final String SERVICE_NAME = "hive";
  static final String HIVE_KERBEROS_PRINC_NAME = "HIVE_ON_TEZ::kerberos_princ_name";

  KerberosDecorator(HiveURLAssemblerConfiguration hiveURLAssemblerConfiguration,
                    HiveURLAssembler hiveURLAssembler) {
    super(hiveURLAssemblerConfiguration, hiveURLAssembler);
  }

  @Override
  public boolean canDecorate() {
    // A null kerberized flag counts as false.
    return Boolean.TRUE.equals(cluster.getKerberized());
  }

  @Override
  public void doDecorate(HiveURLAssembler hiveURLAssembler) {
    hiveURLAssembler.fieldValuesMap.put("hiveConnectionOptions", "%s;principal=%s/_HOST@%s".formatted(hiveURLAssembler.fieldValuesMap.getOrDefault("hiveConnectionOptions", ""), getHiveKerberosPrincipal(), getKerberosRealm()));
  }

  private String getHiveKerberosPrincipal() {
    Object hiveKerberosPrincipal = clusterClientService.getConfigValue(server, clusterId, HIVE_KERBEROS_PRINC_NAME);
    // A missing principal or realm becomes an empty string, giving a segment like
    // ";principal=/_HOST@" instead of an exception.
    return Optional.ofNullable(hiveKerberosPrincipal).map(Object::toString).orElse("");
  }

  private String getKerberosRealm() {
    String kerberosRealm = clusterClientService.getKerberosRealm(server, clusterId);
    return Optional.ofNullable(kerberosRealm).orElse("");
  }
}
