/*
 * Holds an ADLS OAuth client id, client key and tenant id as a CloudCredential and renders them in
 * two forms: as Hadoop ABFS client-credential -D options, and as export lines for AZURE_CLIENT_ID,
 * AZURE_CLIENT_SECRET and AZURE_TENANT_ID.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.plugins.pc.rm.CloudCredential;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Data
@EqualsAndHashCode(callSuper = true)
public class AzureClientCredential extends CloudCredential {
    private static final String HDFS_ACCESS_STRING = "-Dfs.azure.account.auth.type=OAuth -Dfs.azure.account.oauth.provider.type=org.apache.hadoop.fs.azurebfs.oauth2.ClientCredsTokenProvider -Dfs.azure.account.oauth2.client.endpoint=https://login.microsoftonline.com/%s/oauth2/token -Dfs.azure.account.oauth2.client.id=%s -Dfs.azure.account.oauth2.client.secret=%s";
    private String adlsClientId;
    private String adlsClientKey;
    private String adlsTenantId;

    public String generateHdfsAccessString() {
        // Argument order follows the placeholders: the tenant id goes into the token endpoint
        // path, then the client id, then the client key.
        return HDFS_ACCESS_STRING.formatted(adlsTenantId, adlsClientId, adlsClientKey);
    }

    public List<String> generateAccessExports() {
        return List.of(
                "export %s=%s".formatted("AZURE_CLIENT_ID", shellQuote(adlsClientId)),
                "export %s=%s".formatted("AZURE_CLIENT_SECRET", shellQuote(adlsClientKey)),
                "export %s=%s".formatted("AZURE_TENANT_ID", shellQuote(adlsTenantId))
        );
    }

    /**
     * Uses the same single-quote escaping as the S3 credential, so each ' inside the value becomes
     * '\'' within the surrounding quotes.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
