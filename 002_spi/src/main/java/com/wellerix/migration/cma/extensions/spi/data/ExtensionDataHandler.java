package com.wellerix.migration.cma.extensions.spi.data;

import java.util.Map;
import java.util.Set;

/**
 * Master-side service provider interface for handling extension data sent from agents.
 */
public interface ExtensionDataHandler {

    /**
     * Returns the identifier of the extension this handler belongs to.
     *
     * @return the extension ID
     */
    String getExtensionId();

    /**
     * Returns the set of entity types this handler is responsible for.
     *
     * @return a set of entity type names
     */
    Set<String> getSupportedEntityTypes();

    /**
     * Handles a single record for the given entity type.
     *
     * @param entityType the entity type
     * @param record     the record
     */
    void handleRecord(String entityType, Map<String, String> record);

    /**
     * Called when the stream for a given entity type is complete.
     *
     * @param entityType the entity type
     */
    default void onStreamComplete(String entityType) {
        // Default no-op
    }
}
