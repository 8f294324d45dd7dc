/*
 * Unchecked error for an authentication whose authorities are empty or of an unexpected type.
 */
package com.wellerix.migration.cma.authorization.server.federation;

public class InvalidAuthoritiesException extends RuntimeException {


    public InvalidAuthoritiesException(String authType) {
        super("Invalid authorities in auth type %s".formatted(authType));
    }

}
