package com.wellerix.migration.cma.master.core.plugins.definitions;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Extra information required to support target cluster
 * plugin.
 */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class PluginTargetClusterDefinition {

  /**
   * The end target cluster type
   */
  private String type;

  /**
   * The supported runtime versions.
   */
  private List<PluginTargetClusterRuntimeDefinition> runtimeVersions;

  /**
   * The default runtime version.
   */
  private String defaultRuntimeVersion;

  /**
   * The supported runtime versions for each of the source servers.
   */
  private List<PluginServerRuntimeRelationDefinition> serverRuntimeRelations;

  /**
   * The information for a specific target runtime version.
   */
  @Data
  @AllArgsConstructor
  @NoArgsConstructor
  @Builder
  public static class PluginTargetClusterRuntimeDefinition {

    /**
     * The product name
     */
    private String name;

    /**
     * The major version of this runtime version
     */
    private String version;

    /**
     * The full version of this runtime version
     */
    private String fullVersion;

    /**
     * The gpl version of this runtime version
     */
    private String gplVersion;

    /**
     * The repo URL of this runtime version
     */
    private String repoUrl;

    /**
     * The supported min source server runtime versions.
     */
    private List<String> minSourceRuntimeVersions;
  }
}
