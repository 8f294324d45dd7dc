/*
 * Immutable record mapped to the scope table, with the name as key.
 */
package com.wellerix.migration.cma.authorization.server.entities;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

@Table(value = "scope")
public record ScopeEntity (@Id String name) {
}
