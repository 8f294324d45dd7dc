package com.wellerix.migration.cma.master.commons.db;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The DatabaseType represents different database types in the application.
 * It provides a way to identify and work with specific database implementations.
 */
@AllArgsConstructor
@Getter
public enum DatabaseType {
    H2("h2"),
    POSTGRES("postgres"),
    MYSQL("mysql");

    /**
     * Each constant keeps a lowercase suffix string, exposed by the Lombok getter
     * getPlatformSuffix.
     */
    private final String platformSuffix;

}
