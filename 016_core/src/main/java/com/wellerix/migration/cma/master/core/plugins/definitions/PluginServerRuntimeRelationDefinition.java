/*
 * Pairs a server version with a runtime version, with Lombok generating accessors, both
 * constructors and a builder.
 */
package com.wellerix.migration.cma.master.core.plugins.definitions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PluginServerRuntimeRelationDefinition {
    /**
     * The runtime version
     */
    private String runtimeVersion;

    /**
     * The server version
     */
    private String serverVersion;
}
