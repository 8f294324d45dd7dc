package com.wellerix.migration.cma.extensions.spi;

/**
 * Types of extension configuration settings.
 */
public enum SettingType {
    /**
     * Whatever type is declared here, the value still reaches configure() as a string.
     */
    TEXT,
    NUMBER,
    BOOLEAN,
    SELECT,

    /**
     * Secret value — rendered as a password input.
     */
    PASSWORD
}
