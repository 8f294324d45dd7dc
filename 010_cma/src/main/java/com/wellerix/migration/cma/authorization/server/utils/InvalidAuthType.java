/*
 * Unchecked error carrying an unrecognized resource type in its message.
 */
package com.wellerix.migration.cma.authorization.server.utils;

public class InvalidAuthType extends RuntimeException {
    public InvalidAuthType(String type) {
        super("Unknown auth type is used: %s".formatted(type));
    }
}
