/*
 * Supplies Azure service-principal credentials to replication commands as ABFS OAuth Hadoop -D
 * options and as shell export lines. Lombok adds accessors, a builder chained to the parent's, and
 * equality that includes the parent's fields.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.pc;

import com.wellerix.migration.cma.master.commons.replicationmanager.CloudCredential;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * Holds the adls client id, secret and tenant id and renders them as Hadoop options and shell exports
 */
@Data
@SuperBuilder
@ToString
@EqualsAndHashCode(callSuper=true)
public class AzureClientCredential extends CloudCredential {

  /**
   * The placeholders are filled in order: tenant id inside the token endpoint URL, then client id,
   * then client secret. The formatted call below must keep that argument order.
   */
  private static final String HDFS_ACCESS_STRING =
      "-Dfs.azure.account.auth.type=OAuth "
          + "-Dfs.azure.account.oauth.provider.type=org.apache.hadoop.fs.azurebfs.oauth2.ClientCredsTokenProvider "
          + "-Dfs.azure.account.oauth2.client.endpoint=https://login.microsoftonline.com/%s/oauth2/token "
          +
          "-Dfs.azure.account.oauth2.client.id=%s -Dfs.azure.account.oauth2.client.secret=%s";

  private String adlsClientId;
  private String adlsClientKey;
  private String adlsTenantId;

  @Override
  public String generateHdfsAccessString() {
    return HDFS_ACCESS_STRING.formatted(adlsTenantId, adlsClientId, adlsClientKey);
  }

  @Override
  public List<String> generateAccessExports() {
    // Returns three export lines, always in the order client id, client secret, tenant id, each
    // with its value in double quotes.
    return List.of("export %s=\"%s\"".formatted("AZURE_CLIENT_ID", adlsClientId),
        "export %s=\"%s\"".formatted("AZURE_CLIENT_SECRET", adlsClientKey),
        "export %s=\"%s\"".formatted("AZURE_TENANT_ID", adlsTenantId));
  }
}
