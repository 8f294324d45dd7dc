/*
 * Lists the value kinds a FeatureFlagDefinition can declare, while its defaultValue stays a String
 * for every kind.
 */
package com.wellerix.migration.cma.extensions.spi;

public enum FeatureFlagType {
    BOOLEAN,
    STRING,
    INTEGER
}
