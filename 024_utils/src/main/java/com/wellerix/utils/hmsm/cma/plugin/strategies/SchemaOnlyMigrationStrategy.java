package com.wellerix.utils.hmsm.cma.plugin.strategies;

/* Build a Schema Only Migration bundle, with additional artifacts as detailed. */
public interface SchemaOnlyMigrationStrategy {
    /**
     * Implementations return the generated SQL in the response without executing it.
     */
    MigrationResponse build(SchemaOnlyMigrationRequest request);
}
