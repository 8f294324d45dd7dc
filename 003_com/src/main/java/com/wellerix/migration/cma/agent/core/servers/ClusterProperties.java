/*
 * Binds the settings under cma.agent.cluster into an immutable tree of records: the cluster name
 * and version plus nested CDH, cloud, Cloudera Manager and Git groups. Cloud settings nest further
 * into CDP, control and resource records. Records that hold passwords, keys or tokens override
 * toString so that logging them prints REDACTED in place of those values.
 */
package com.wellerix.migration.cma.agent.core.servers;

import com.wellerix.migration.cma.agent.core.git.provider.GitProviderType;

import java.util.List;

import lombok.Builder;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Application cluster properties
 */
@ConfigurationProperties(prefix = "cma.agent.cluster")
public record ClusterProperties(
    String name,
    String version,
    CdhProperties cdh,
    CloudProperties cloud,
    CmProperties cm,
    GitProperties git
) {

  /**
   * Groups the cloud provider name with its CDP, control and resource settings; any of these may
   * be null if it is not configured.
   */
  @Builder
  public record CloudProperties(String provider, CdpProperties cdp, ControlProperties control,
                         ResourceProperties resource) {

  }
  @Builder
  public record CdpProperties(String environment) {

  }

  @Builder
  public record ResourceProperties(String crn) {
  }

  /**
   * The server list and username are printed as they are, and only the password is hidden.
   */
  @Builder
  public record CmProperties(List<String> servers, String username, String password) {
    @Override
    public String toString() {
      return "CmProperties[" +
              "servers=" + servers +
              ", username=" + username +
              ", password=REDACTED" +
              "]";
    }
  }

  /**
   * Of the five control fields, only datacenter and username appear in toString; the access key
   * id, private key and password are hidden.
   */
  public record ControlProperties(String datacenter, String accessKeyId, String privateKey, String username, String password){
    @Override
    public String toString() {
        return "ControlProperties[" +
                "datacenter=" + datacenter +
                ", accessKeyId=REDACTED" +
                ", privateKey=REDACTED" +
                ", username=" + username +
                ", password=REDACTED" +
                "]";
    }
  }

  /**
   * CDH cluster properties
   * @param version - cdh version
   */
  @Builder
  public record CdhProperties(String version) {

  }

  /**
   * Git properties
   * @param repoUrl - repository url
   * @param token - token
   * @param branch - branch
   * @param providerType - provider type
   */
  @Builder
  public record GitProperties(
    String repoUrl,
    String token,
    String branch,
    GitProviderType providerType
  ) {

    /**
     * Get branch or return default value if branch is null or blank
     * @return branch
     */
    public String getBranchOrDefault() {
      // Both null and whitespace-only values, such as "  ", count as unset, so they fall back to
      // "main".
      if (branch != null && !branch.isBlank()) {
        return branch;
      }
      return "main";
    }

    /**
     * The token is hidden, while the repo URL, branch and provider type are printed.
     */
    @Override
    public String toString() {
      return "GitProperties[" +
        "repoUrl=" + repoUrl +
        ", token=REDACTED" +
        ", branch=" + branch +
        ", providerType=" + providerType +
        "]";
    }
  }
}
