/*
 * Unchecked error raised when an OIDC login lacks the configured user-id claim; its message names
 * that claim.
 */
package com.wellerix.migration.cma.authorization.server.federation;

public class BadOidcUserIdException extends RuntimeException {

    public BadOidcUserIdException(String userNameAttributeName) {
        super("Unknown attribute name: %s".formatted(userNameAttributeName));
    }

}
