/*
 * Adds SSL options when the cluster client reports TLS enabled. The URL points at a truststore
 * file that is first written to local disk.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

import com.wellerix.migration.cma.master.commons.utils.FileUtils;

import java.nio.file.Path;

public class TLSDecorator extends HiveURLAssemblerDecorator {

  TLSDecorator(HiveURLAssemblerConfiguration hiveURLAssemblerConfiguration,
               HiveURLAssembler hiveURLAssembler) {
    super(hiveURLAssemblerConfiguration, hiveURLAssembler);
  }

  @Override
  public boolean canDecorate() {
    return clusterClientService.getIsTlsEnabled(server, clusterId);
  }

  @Override
  public void doDecorate(HiveURLAssembler hiveURLAssembler) {
    // The password is placed into the URL text exactly as returned, after the truststore path.
    String tlsPart = "ssl=true;sslTrustStore=%s;trustStorePassword=%s".formatted(assembleTrustStorePath(), assembleTrustStorePassword());
    hiveURLAssembler.fieldValuesMap.put("hiveConnectionOptions", "%s;%s".formatted(hiveURLAssembler.fieldValuesMap.getOrDefault("hiveConnectionOptions", ""), tlsPart));
  }

  String assembleTrustStorePassword() {
    return clusterClientService.getTrustStorePassword(server);
  }

  String assembleTrustStorePath() {
    // Joins the configured data directory and truststore file name, then resolves placeholders in
    // the joined path with the shared substitutor.
    String trustStoreFullPath = this.stringSubstitutor.replace(Path.of(applicationProperties.getCluster().getData().getPath(), applicationProperties.getCluster().getData().getTrustStoreFileName()));
    // The truststore is fetched and written each time this decorator applies, so building the URL
    // changes the file system.
    FileUtils.createFile(() -> clusterClientService.getTrustStore(server), trustStoreFullPath);
    return trustStoreFullPath;
  }
}
