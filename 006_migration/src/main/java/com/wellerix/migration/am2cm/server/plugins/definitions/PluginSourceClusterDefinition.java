/*
 * Describes a plugin's source cluster as a Lombok data bean with nested runtime-version and server
 * entries, created through the builder or either constructor.
 */
package com.wellerix.migration.am2cm.server.plugins.definitions;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PluginSourceClusterDefinition {

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PluginSourceClusterRuntimeDefinition {
        private String name;

        private String version;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PluginSourceClusterServerDefinition {
        private String name;

        private String svgIcon;
    }


    private String type;
    private String name;
    private String svgIcon;
    private List<PluginSourceClusterRuntimeDefinition> runtimeVersions;
    private PluginSourceClusterServerDefinition server;
    /**
     * This is a plain string, and nothing in this class checks that it matches an entry in
     * runtimeVersions.
     */
    private String defaultRuntimeVersion;
    private List<PluginServerRuntimeRelationDefinition> serverRuntimeRelations;
    /**
     * Because this is a primitive, it is false whenever the builder or no-argument constructor
     * leaves it unset.
     */
    private boolean configureSsh;

}
