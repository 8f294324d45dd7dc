package com.wellerix.migration.cma.extensions.spi;

import lombok.Builder;
import lombok.Value;

/**
 * A command type handled by an extension; the master registers it as a cluster command type.
 */
@Value
@Builder
public class ExtensionCommandTypeDefinition {
    String id;
    String name;
    String description;
}
