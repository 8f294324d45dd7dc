/*
 * Holds, as plain Lombok-generated data, a target cluster type with its runtime version entries, a
 * default runtime version string and server-runtime relations; the nested class describes one
 * runtime version entry.
 */
package com.wellerix.migration.cma.core.plugins.definitions;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Fields left unset in the builder or the no-args constructor stay null, lists included.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ToString
public class PluginTargetClusterDefinition {
    private String type;
    private List<PluginTargetClusterRuntimeDefinition> runtimeVersions;
    private String defaultRuntimeVersion;
    private List<PluginServerRuntimeRelationDefinition> serverRuntimeRelations;

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    @Builder
    @ToString
    public static class PluginTargetClusterRuntimeDefinition {
        private String name;
        private String version;
        private String fullVersion;
        private String gplVersion;
        private String repoUrl;
        private List<String> minSourceRuntimeVersions;
    }
}
