/*
 * Pairs a runtime version with a server version; Lombok supplies the builder, constructors,
 * accessors, equals and hashCode.
 */
package com.wellerix.migration.am2cm.server.plugins.definitions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class PluginServerRuntimeRelationDefinition {

    private String runtimeVersion;

    private String serverVersion;

}
