package com.wellerix.migration.cma.master.core.plugins.definitions;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PluginSourceClusterDefinition {

    /**
     * The cluster type.
     */
    private String type;

    /**
     * The available runtime versions of this cluster
     */
    private List<PluginSourceClusterRuntimeDefinition> runtimeVersions;

    /**
     * The default runtime version.
     */
    private String defaultRuntimeVersion;

    /**
     * It relates the server version with the supported runtime version of this cluster
     */
    private List<PluginServerRuntimeRelationDefinition> serverRuntimeRelations;

    /**
     * Jackson fills this through the no-arg constructor and the Lombok setters; the builder is for
     * code-side construction.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class PluginSourceClusterRuntimeDefinition {

        private String name;

        private String version;
    }

}
