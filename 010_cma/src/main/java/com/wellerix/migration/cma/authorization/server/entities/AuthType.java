/*
 * Enum with two constants naming an authentication kind: LOCAL or EXTERNAL.
 */
package com.wellerix.migration.cma.authorization.server.entities;

public enum AuthType {
    LOCAL,
    EXTERNAL
}
