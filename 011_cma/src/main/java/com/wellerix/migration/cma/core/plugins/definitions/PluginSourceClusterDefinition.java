/*
 * Lombok-generated mutable bean describing one source cluster type: the runtimes it offers, a
 * default runtime version and pairings of runtime versions with server versions.
 */
package com.wellerix.migration.cma.core.plugins.definitions;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PluginSourceClusterDefinition {
  private String type;
  private List<PluginSourceClusterRuntimeDefinition> runtimeVersions;
  /**
   * This is a plain string, and nothing in this class checks that it matches an entry in
   * runtimeVersions.
   */
  private String defaultRuntimeVersion;
  private List<PluginServerRuntimeRelationDefinition> serverRuntimeRelations;

  @Data
  @Builder
  @NoArgsConstructor
  @AllArgsConstructor
  public static class PluginSourceClusterRuntimeDefinition {
    private String name;
    private String version;
  }
}
