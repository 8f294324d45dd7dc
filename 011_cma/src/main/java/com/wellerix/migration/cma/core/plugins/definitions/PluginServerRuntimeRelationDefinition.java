/*
 * Lombok-generated mutable bean holding one pairing of a runtime version with a server version; it
 * can be built with the builder or either constructor.
 */
package com.wellerix.migration.cma.core.plugins.definitions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PluginServerRuntimeRelationDefinition {
  private String runtimeVersion;
  private String serverVersion;
}
