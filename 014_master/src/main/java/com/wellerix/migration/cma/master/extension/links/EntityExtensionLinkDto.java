/*
 * Copy of an entity-extension link returned by the REST endpoint, field for field.
 */
package com.wellerix.migration.cma.master.extension.links;

import java.time.Instant;

public record EntityExtensionLinkDto(
    Long id,
    String extensionId,
    String entityType,
    Long entityId,
    String extEntityType,
    Long extEntityId,
    Instant createdAt
) {}
