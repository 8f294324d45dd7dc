/*
 * Immutable view of a database's id and name with its new location URI.
 */
package com.wellerix.migration.cma.master.core.metadata.hive;

import lombok.Builder;

@Builder
public record DatabaseNewLocationView(Long databaseId, String databaseName, String newLocationUri) {
}
